/*
 * Turns the pivot viewer's selections into a SimpleDataPathOperator that wraps one operator chain
 * placed in a new process. Data runs from the chain's inner source through one ExampleFilter for
 * each non-null grouping, index and aggregation filter, then a PivotOperator, then an
 * AttributeOrderingOperator, to the inner sink. The ordering list puts grouping columns first,
 * then, for each aggregate, one column per distinct index value in original, ascending or
 * descending order. A short readable note and usage statistics are built alongside, and operator
 * creation failures are rethrown as DataPathOperationException.
 */
package com.solrevex.extension.modelsimulator.preparation.pivot;

import com.solrevex.example.Attribute;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.set.CustomFilter.CustomFilters;
import com.solrevex.extension.blending.operator.pivot.PivotOperator;
import com.solrevex.extension.modelsimulator.preparation.DataPathOperationException;
import com.solrevex.extension.modelsimulator.preparation.SelectedColumn;
import com.solrevex.extension.modelsimulator.preparation.SimpleDataPathOperator;
import com.solrevex.extension.modelsimulator.preparation.UsageStatisticsEntry;
import com.solrevex.extension.modelsimulator.preparation.pivot.PivotViewer.IndexOrder;
import com.solrevex.extension.modelsimulator.tools.FormatTools;
import com.solrevex.operator.ExecutionUnit;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorChain;
import com.solrevex.operator.OperatorCreationException;
import com.solrevex.operator.ProcessRootOperator;
import com.solrevex.operator.SimpleOperatorChain;
import com.solrevex.operator.ports.OutputPort;
import com.solrevex.operator.preprocessing.filter.ExampleFilter;
import com.solrevex.operator.preprocessing.filter.attributes.AttributeOrderingOperator;
import com.solrevex.parameter.ParameterTypeTupel;
import com.solrevex.tools.OperatorService;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Provides nested chain operator for the pivot extension.
 *
 * @see PivotViewer
 *
 */
public class PivotOperatorProvider {

	/**
	 * Caps how many names the note lists before it appends a count of the rest.
	 */
	private static final int MAX_NUMBER_OF_NOTE_ATTRIBUTES = 3;

	/**
	 * Creates a {@link com.solrevex.extension.blending.operator.pivot.PivotOperator} with it's input filters.
	 *
	 * @param originalExampleSet
	 * 		the example set on which the pivot operator is applied
	 * @param groupingColumns
	 * 		the selected grouping columns
	 * @param indexColumn
	 * 		the selected index column
	 * @param aggregateColumns
	 * 		the selected aggregation columns
	 * @param indexOrder
	 * 		the order of the values in the index column
	 * @param groupingFilters
	 * 		the grouping filters
	 * @param indexFilter
	 * 		the index filter
	 * @param aggregationFilters
	 * 		the aggregation filters
	 * @param skipConstants
	 * 		currently ignored
	 * @return the pivot operator
	 * @throws DataPathOperationException
	 * 		in case the creation of the operators failed
	 */
	static SimpleDataPathOperator createPivotOperator(ExampleSet originalExampleSet, List<SelectedColumn> groupingColumns,
			SelectedColumn indexColumn, List<AggregationAttribute> aggregateColumns, IndexOrder indexOrder,
			Map<SelectedColumn, PivotFilter> groupingFilters, PivotFilter indexFilter,
			Map<AggregationAttribute, PivotFilter> aggregationFilters, boolean skipConstants) throws DataPathOperationException {
		return getMultipleGroupsOperatorNew(originalExampleSet, groupingColumns, indexColumn, aggregateColumns, indexOrder,
				groupingFilters, indexFilter,
				aggregationFilters, skipConstants);
	}

	private static SimpleDataPathOperator getMultipleGroupsOperatorNew(ExampleSet originalExampleSet,
			List<SelectedColumn> groupingColumns,
			SelectedColumn indexColumn, List<AggregationAttribute> aggregateColumns, IndexOrder indexOrder,
			Map<SelectedColumn, PivotFilter> groupingFilters, PivotFilter indexFilter,
			Map<AggregationAttribute, PivotFilter> aggregationFilters, boolean skipConstants)
			throws DataPathOperationException {
		try {
			com.solrevex.Process dummyProcess = new com.solrevex.Process();
			ProcessRootOperator dummyRoot = dummyProcess.getRootOperator();
			OperatorChain pivotChain = (OperatorChain) OperatorService.createOperator(SimpleOperatorChain.class);
			dummyRoot.getSubprocess(0).addOperator(pivotChain);
			pivotChain.rename("Pivot Subprocess");

			// Tracks the current end of the pipeline; each added operator is connected to this
			// port, which then advances to that operator's output.
			OutputPort lastOutputPort = pivotChain.getSubprocess(0).getInnerSources().getPortByIndex(0);

			// Filters are chained in this order: grouping filters in map iteration order, the
			// index filter, then the aggregation filters.
			for (PivotFilter filter : groupingFilters.values()) {
				lastOutputPort = addFilterOperator(filter, pivotChain, lastOutputPort);
			}
			// A null index filter adds no operator and leaves the port unchanged.
			lastOutputPort = addFilterOperator(indexFilter, pivotChain, lastOutputPort);
			for (PivotFilter filter : aggregationFilters.values()) {
				lastOutputPort = addFilterOperator(filter, pivotChain, lastOutputPort);
			}

			List<String> desiredOrder = new LinkedList<>();
			Operator pivotOperator = OperatorService.createOperator(PivotOperator.class);
			StringBuilder groupByParameter = new StringBuilder();
			StringBuilder groupByNote = new StringBuilder();
			int groupByNoteCounter = 0;
			boolean groupByNoteDone = false;

			boolean groupByFirst = true;
			// One pass builds the pipe-separated group-by parameter with every name, a note capped
			// at three names, and the start of the column order. Example with A, B, C, D, E: the
			// note becomes "A, B, C [2 more]" and the parameter "A|B|C|D|E".
			for (SelectedColumn groupingColumn : groupingColumns) {

				if (!groupByFirst) {
					if (groupByNoteCounter < MAX_NUMBER_OF_NOTE_ATTRIBUTES) {
						groupByNote.append(", ");
					} else if (!groupByNoteDone) {
						groupByNote.append(" [").append(FormatTools.formatInt(groupingColumns.size() - MAX_NUMBER_OF_NOTE_ATTRIBUTES))
								.append(" more]");
						groupByNoteDone = true;
					}
					groupByParameter.append("|");
				}

				if (!groupByNoteDone) {
					groupByNote.append(groupingColumn.getAttributeName());
				}
				groupByParameter.append(groupingColumn.getAttributeName());
				groupByFirst = false;
				groupByNoteCounter++;
				desiredOrder.add(groupingColumn.getAttributeName());
			}
			pivotOperator.setParameter("group_by_attributes", groupByParameter.toString());

			// set index parameter
			pivotOperator.setParameter("column_grouping_attribute",
					indexColumn.getAttributeName());

			// set aggregators
			List<String[]> aggregationParameterList = new LinkedList<>();
			StringBuilder aggregationNote = new StringBuilder();
			int aggregationNoteCounter = 0;
			boolean aggregationNoteDone = false;

			boolean aggregationFirst = true;
			// The note is capped as for grouping columns, while every aggregate still adds a
			// name/function pair to the aggregation_attributes list.
			for (AggregationAttribute aggregationAttribute : aggregateColumns) {

				if (!aggregationFirst) {
					if (aggregationNoteCounter < MAX_NUMBER_OF_NOTE_ATTRIBUTES) {
						aggregationNote.append(", ");
					} else if (!aggregationNoteDone) {
						aggregationNote.append(" [").append(FormatTools.formatInt(aggregateColumns.size() - MAX_NUMBER_OF_NOTE_ATTRIBUTES))
								.append(" more]");
						aggregationNoteDone = true;
					}
				}

				if (!aggregationNoteDone) {
					aggregationNote.append(aggregationAttribute.getName());
				}
				String function = aggregationAttribute.getFunction();
				String[] aggregationTupel = new String[] {aggregationAttribute.getName(), function};
				aggregationParameterList.add(aggregationTupel);
				aggregationFirst = false;
				aggregationNoteCounter++;
			}
			pivotOperator.setListParameter("aggregation_attributes", aggregationParameterList);
			pivotChain.getSubprocess(0).addOperator(pivotOperator);
			// The pivot input is attached to the last filter's output, or to the chain's source
			// when no filter was added.
			lastOutputPort.connectTo(pivotOperator.getInputPorts().getPortByIndex(0));

			// Runs after the grouping loop, so the grouping names lead the list and the pivoted
			// value columns follow.
			addIndexColumnOrder(desiredOrder, originalExampleSet, indexColumn, aggregateColumns, indexOrder);

			lastOutputPort = addColumnReordering(desiredOrder, pivotChain.getSubprocess(0),
					pivotOperator.getOutputPorts().getPortByIndex(0));

			lastOutputPort.connectTo(pivotChain.getSubprocess(0).getInnerSinks().getPortByIndex(0));

			StringBuilder finalNote = new StringBuilder();
			// Example with no grouping columns: "Pivot with [columns = X] and [aggregates = ...]".
			if (groupingColumns.size() == 0) {
				finalNote.append("Pivot with ");
			} else {
				finalNote.append("Pivot to [group by = ").append(groupByNote.toString()).append("]").append(" with ");
			}
			finalNote.append("[columns = ").append(indexColumn.getAttributeName()).append("]")
					.append(" and [aggregates = ")
					.append(aggregationNote.toString()).append("]");
			List<UsageStatisticsEntry> usageStats = new LinkedList<>();
			usageStats.add(new UsageStatisticsEntry("pivot_type", "belt"));
			usageStats.add(new UsageStatisticsEntry("number_of_grouping_columns", groupingColumns.size() + ""));
			usageStats.add(new UsageStatisticsEntry("index_column", "true"));
			usageStats.add(new UsageStatisticsEntry("number_of_aggregate_columns", aggregateColumns.size() + ""));
			return new SimpleDataPathOperator("Pivot", pivotChain, finalNote.toString(), "in 1", "out 1", false,
					new LinkedList<>(), usageStats);
		} catch (OperatorCreationException e) {
			// Only operator creation failures are caught; the cause's message is kept in the new
			// exception.
			throw new DataPathOperationException("Cannot create operator: " + e.getMessage());
		}
	}

	/**
	 * Scans every example for the index column's distinct values as strings; the LinkedHashSet
	 * drops duplicates but keeps first-seen order for ORIGINAL. Otherwise the values are sorted as
	 * strings, so "10" sorts before "9", and are reversed for DESCENDING. Example: values b, a, b,
	 * c give [b, a, c] original, [a, b, c] ascending and [c, b, a] descending. Each name is the
	 * core function name, the attribute name in parentheses, an underscore and the value, with all
	 * values of one aggregate listed before the next aggregate.
	 */
	private static void addIndexColumnOrder(List<String> sortedColumns, ExampleSet originalExampleSet,
			SelectedColumn indexColumn,
			List<AggregationAttribute> aggregationAttributes, IndexOrder indexOrder) {
		Attribute originalIndexAttribute = originalExampleSet.getAttributes().get(indexColumn.getAttributeName());
		Set<String> indexValueSet = new LinkedHashSet<>();
		for (Example example : originalExampleSet) {
			indexValueSet.add(example.getValueAsString(originalIndexAttribute));
		}
		List<String> orderedValueList = new LinkedList<>(indexValueSet);
		if (!IndexOrder.ORIGINAL.equals(indexOrder)) {
			orderedValueList.sort(Comparator.naturalOrder());
			if (IndexOrder.DESCENDING.equals(indexOrder)) {
				Collections.reverse(orderedValueList);
			}
		}
		for (AggregationAttribute aggregationAttribute : aggregationAttributes) {
			for (String orderedValue : orderedValueList) {
				sortedColumns.add(aggregationAttribute.getRMCoreFunctionName() + "(" + aggregationAttribute.getName()
						+ ")" + "_" + orderedValue);
			}
		}
	}

	/**
	 * Joins the desired names with pipes into the attribute_ordering parameter, using the first
	 * entry of SORT_MODES, and places the reorder operator after the given port. Returns the
	 * reorder operator's output as the new end of the pipeline.
	 */
	private static OutputPort addColumnReordering(List<String> desiredOrder, ExecutionUnit subprocess,
			OutputPort lastOutputPort) throws OperatorCreationException {
		//add reorder operation
		Operator reorderOperator = OperatorService.createOperator(AttributeOrderingOperator.class);
		reorderOperator.setParameter("sort_mode",
				AttributeOrderingOperator.SORT_MODES[0]);
		StringBuilder orderedAttributes = new StringBuilder();
		boolean first = true;
		for (String name : desiredOrder) {
			if (!first) {
				orderedAttributes.append("|");
			}
			orderedAttributes.append(name);
			first = false;
		}
		reorderOperator.setParameter("attribute_ordering",
				orderedAttributes.toString());
		subprocess.addOperator(reorderOperator);
		lastOutputPort.connectTo(reorderOperator.getInputPorts().getPortByIndex(0));
		lastOutputPort = reorderOperator.getOutputPorts().getPortByIndex(0);
		return lastOutputPort;
	}

	/**
	 * A null filter adds nothing and returns the port unchanged. Otherwise the type label is
	 * looked up, with an unknown label falling back to the "eq" symbol; the attribute, symbol and
	 * text are joined into one tuple string, forming a single-entry filter list combined with AND.
	 */
	public static OutputPort addFilterOperator(PivotFilter pivotFilter, OperatorChain pivotChain, OutputPort lastOutputPort)
			throws OperatorCreationException {
		if (pivotFilter != null) {
			String attributeName = pivotFilter.getAttributeName();
			Operator filterOperator = OperatorService.createOperator(ExampleFilter.class);
			List<String[]> filterList = new LinkedList<>();
			CustomFilters filter = CustomFilters.getByLabel(pivotFilter.getFilterType());

			String filterSymbol = filter != null ? filter.getSymbol() : "eq";
			String[] filterTupel = new String[] {attributeName, filterSymbol, pivotFilter.getFilterText()};
			filterList.add(new String[] {"filters_entry_key",
					ParameterTypeTupel.transformTupel2String(filterTupel)});
			filterOperator.setListParameter("filters_list", filterList);
			filterOperator.setParameter("filters_logic_and", Boolean.toString(true));
			filterOperator.setParameter("filters_check_metadata", Boolean.toString(true));

			pivotChain.getSubprocess(0).addOperator(filterOperator);
			lastOutputPort.connectTo(filterOperator.getInputPorts().getPortByIndex(0));
			lastOutputPort = filterOperator.getOutputPorts().getPortByIndex(0);
		}
		return lastOutputPort;
	}
}
