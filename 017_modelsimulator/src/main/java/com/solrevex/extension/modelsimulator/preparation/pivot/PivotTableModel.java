package com.solrevex.extension.modelsimulator.preparation.pivot;

import com.solrevex.example.Attribute;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.set.Condition;
import com.solrevex.example.set.CustomFilter;
import com.solrevex.extension.modelsimulator.dataviewer.SimpleExampleSetTableModel;
import com.solrevex.extension.modelsimulator.preparation.SelectedColumn;
import com.solrevex.extension.modelsimulator.tools.FormatTools;
import com.solrevex.operator.tools.ExpressionEvaluationException;
import com.solrevex.parameter.ParameterTypeTupel;
import com.solrevex.tools.LogService;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import javax.swing.table.AbstractTableModel;

/**
 * Special table model for the aggregated {@link #pivotResult} of a {@link Pivot} operation as given by the {@link
 * PivotViewer}. Represents a simple tabular view of the given data.
 */
public class PivotTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 7575423957498428998L;

	// limit the amount of index value column names added to the table model
	private static final int MAX_NUMBER_OF_PREVIEW_INDEX_VALUES = 100;

	/**
	 * The {@link Pivot} operation's result
	 */
	private ExampleSet pivotResult;

	/**
	 * The {@link Pivot} operation's result's attributes
	 */
	private Attribute[] pivotAttributes;

	/**
	 * The aggregation attribute information that created the view
	 */
	private AggregationAttribute[] aggregationAttributes;

	/**
	 * The grouping attributes that have been selected
	 */
	private List<SelectedColumn> groupingColumns;

	/**
	 * The index attribute (with values that are transferred into new attributes)
	 */
	private SelectedColumn indexColumn;

	/**
	 * The sorting order for the index attribute values
	 */
	private PivotViewer.IndexOrder indexOrder;

	/**
	 * The original example set
	 */
	private ExampleSet originalExampleSet;

	/**
	 * An example set with all the grouping attributes' value combinations that are used
	 */
	private ExampleSet groupCombinationsSet;

	/**
	 * The filter for the index column
	 */
	private PivotFilter indexFilter;

	/**
	 * The row count of the table
	 */
	private int rowCount;

	/**
	 * The column names of the table
	 */
	private String[] columnNames;

	/**
	 * The {@link Class} to show with the same index as the {@link #columnNames}
	 */
	private Class[] columnClasses;

	/**
	 * Creates a new {@link PivotTableModel} with the parameters
	 *
	 * @param pivotResult
	 * 		the pivot result to display in the table model
	 * @param pivotAttributes
	 * 		the attributes of the pivot result
	 * @param aggregationAttributes
	 * 		the attribute information the pivot were based upon
	 * @param groupingColumns
	 * 		the grouping column the pivot was based upon
	 * @param groupCombinationsSet
	 * 		all the combinations of the grouping column values
	 * @param indexColumn
	 * 		the index column the pivot was based upon
	 * @param indexOrder
	 * 		the order used for the index attribute values
	 * @param originalExampleSet
	 * 		the original example set
	 * @param indexFilter
	 * 		the pivot filter on the index column
	 */
	PivotTableModel(ExampleSet pivotResult, Attribute[] pivotAttributes, AggregationAttribute[] aggregationAttributes,
					List<SelectedColumn> groupingColumns, ExampleSet groupCombinationsSet, SelectedColumn indexColumn,
					PivotViewer.IndexOrder indexOrder, ExampleSet originalExampleSet, PivotFilter indexFilter) {
		this.pivotResult = pivotResult;
		this.pivotAttributes = pivotAttributes;
		this.aggregationAttributes = aggregationAttributes;
		this.groupingColumns = groupingColumns;
		this.groupCombinationsSet = groupCombinationsSet;
		this.indexColumn = indexColumn;
		this.indexOrder = indexOrder;
		this.originalExampleSet = originalExampleSet;
		this.indexFilter = indexFilter;
		// Rows, column names and classes are computed once here and then only read. Different
		// inputs need a new model.
		calculateRowCount();
		calculateColumnNamesAndClasses();
	}

	/**
	 * Returns the {@link AggregationAttribute} for the given column index.
	 *
	 * @param columnIndex
	 * 		the column index to get the {@link AggregationAttribute} for
	 * @return the {@link AggregationAttribute} for the column index or {@code null} if column index is invalid
	 */
	AggregationAttribute getAggregationAttribute(int columnIndex) {
		// The column index is used directly as the position in the aggregation attribute array.
		if (aggregationAttributes == null) {
			return null;
		}
		if (columnIndex < 0 || columnIndex >= aggregationAttributes.length) {
			return null;
		}
		return aggregationAttributes[columnIndex];
	}

	/**
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	@Override
	public int getRowCount() {
		return rowCount;
	}

	/**
	 * Calculate the row count for this table
	 */
	private void calculateRowCount() {
		// A pivot result takes precedence over the grouping combinations. With neither, the table
		// has no rows.
		if (pivotResult != null) {
			// pivot calculation happened, the result has to be displayed -> set row count to size of pivot result
			rowCount = pivotResult.size();
		} else if (groupCombinationsSet != null) {
			// no pivot result calculated, just show the grouping column value combinations as rows
			rowCount = groupCombinationsSet.size();
		} else {
			rowCount = 0;
		}
	}

	/**
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	/**
	 * @see javax.swing.table.TableModel#getColumnName(int)
	 */
	@Override
	public String getColumnName(int column) {
		return columnNames[column];
	}

	/**
	 * Calculates the column names for this table
	 */
	private void calculateColumnNamesAndClasses() {
		List<String> columnNameList = new LinkedList<>();
		List<Class> columnClassList = new LinkedList<>();

		// In this mode pivotAttributes must be non-null, and its order also drives getValueAt.
		if (pivotResult != null) {
			// pivot calculation happened, the result has to be displayed -> get the attributes names of pivot result
			for (Attribute attribute : pivotAttributes) {
				columnNameList.add(attribute.getName());
				columnClassList.add(SimpleExampleSetTableModel.getColumnClass(attribute));
			}
		} else {
			// no pivot result calculated, just show the grouping column value combinations as rows of original attributes
			// add grouping attributes
			if (groupingColumns.size() > 0) {
				for (SelectedColumn groupingColumn : groupingColumns) {
					columnNameList.add(groupingColumn.getAttributeName());
					columnClassList.add(SimpleExampleSetTableModel.getColumnClass(
							originalExampleSet.getAttributes().get(groupingColumn.getAttributeName())));
				}
			}

			// add the index values as own columns next to each other
			if (indexColumn != null) {
				List<String> indexColumnList = new LinkedList<>();
				ExampleSet indexValueExampleSet = originalExampleSet;
				// if there is an index filter, apply it
				CustomFilter filter = null;
				if (indexFilter != null) {
					CustomFilter.CustomFilters filter1 =
							CustomFilter.CustomFilters.getByLabel(indexFilter.getFilterType());
					// An unknown filter type label falls back to the "eq" symbol. The tuple is
					// attribute name, symbol and filter text.
					String filterSymbol = filter1 != null ? filter1.getSymbol() : "eq";
					List<String[]> filterParameterList = new LinkedList<>();
					String parameterTupel = ParameterTypeTupel.transformTupel2String(new String[]{indexFilter.getAttributeName(),
							filterSymbol, indexFilter.getFilterText()});
					filterParameterList.add(new String[]{indexFilter.getFilterType(), parameterTupel});
					// A new Process is created only to supply a macro handler for the filter.
					filter = new CustomFilter(indexValueExampleSet, filterParameterList, true,
							new com.solrevex.Process().getMacroHandler());
				}
				Attribute originalIndexAttribute =
						indexValueExampleSet.getAttributes().get(indexColumn.getAttributeName());
				// A LinkedHashSet removes duplicates but keeps first-seen order, which the
				// ORIGINAL index order relies on.
				Set<String> indexValueSet = new LinkedHashSet<>();
				for (Example example : indexValueExampleSet) {
					if (filter != null) {
						try {
							if (((Condition) filter).conditionOk(example)) {
								indexValueSet.add(example.getValueAsString(originalIndexAttribute));
							}
						} catch (ExpressionEvaluationException e) {
							// An example whose condition cannot be evaluated is logged and left
							// out of the index values.
							LogService.getRoot().log(Level.WARNING, "Cannot check condition: ", e);
						}
					} else {
						indexValueSet.add(example.getValueAsString(originalIndexAttribute));
					}

				}
				indexColumnList.addAll(indexValueSet);

				// order attribute value by user defined method
				List<String> orderedValueList = new LinkedList<>(indexColumnList);
				if (!PivotViewer.IndexOrder.ORIGINAL.equals(indexOrder)) {
					// Values are strings, so the ordering is lexical: "10" sorts before "9".
					orderedValueList.sort(Comparator.naturalOrder());
					if (PivotViewer.IndexOrder.DESCENDING.equals(indexOrder)) {
						Collections.reverse(orderedValueList);
					}
				}
				int counter = 0;
				for (String name : orderedValueList) {
					// Only the first 100 values become columns, followed by one placeholder. For
					// example, 250 values give 100 columns plus a column named "...150 more..."
					// (count formatted), so there are at most 101 index columns.
					if (counter >= MAX_NUMBER_OF_PREVIEW_INDEX_VALUES) {
						columnNameList.add("..." + FormatTools.formatInt(orderedValueList.size() -
								MAX_NUMBER_OF_PREVIEW_INDEX_VALUES) + " more...");
						// Index value columns, including the placeholder, are always shown as
						// String.
						columnClassList.add(String.class);
						break;
					} else {
						columnNameList.add(name);
						columnClassList.add(String.class);
					}
					counter++;
				}
			}
		}

		// Names and classes are built in step, so both arrays have the same length and index.
		columnNames = new String[columnNameList.size()];
		columnNames = columnNameList.toArray(columnNames);

		columnClasses = new Class[columnClassList.size()];
		columnClasses = columnClassList.toArray(columnClasses);

	}

	/**
	 * @see javax.swing.table.TableModel#getColumnClass(int)
	 */
	@Override
	public Class<?> getColumnClass(int column) {
		return columnClasses[column];
	}

	/**
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Rows past the pivot result yield null instead of failing.
		if (pivotResult != null) {
			Example example = pivotResult.getExample(rowIndex);
			if (example != null) {
				return SimpleExampleSetTableModel.getValueWithCorrectClass(example, pivotAttributes[columnIndex]);
			} else {
				return null;
			}
		} else if (groupCombinationsSet != null && columnIndex < groupingColumns.size()) {
			Attribute groupingAttribute =
					groupCombinationsSet.getAttributes().get(groupingColumns.get(columnIndex).getAttributeName());
			if (groupingAttribute != null) {
				Example example = groupCombinationsSet.getExample(rowIndex);
				if (example != null) {
					return example.getValueAsString(groupingAttribute);
				}
			}
		}

		return null;
	}

}
