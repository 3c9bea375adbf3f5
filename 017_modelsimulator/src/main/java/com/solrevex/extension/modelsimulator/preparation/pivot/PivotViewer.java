/*
 * Holds a pivot configuration and recomputes a result from the original example set whenever that
 * configuration changes. The configuration is a list of grouping columns, at most one index
 * column, a list of aggregate columns, a filter per column, an index order and a skip-constants
 * flag. Every mutator that changes it calls updateTable. updateTable shows a hint card when
 * nothing is configured. Otherwise it puts the owning PivotPanel on its wait screen and starts a
 * background worker, which builds a pivot operator when an index column is set and an aggregate
 * operator when it is not. The worker's done() step installs the result into the pivot table, the
 * aggregation table or the plot, enables the chart buttons that fit, and publishes the last
 * operator, example set and attributes. The worker reads originalExampleSet in both branches, so
 * it must be set before the first column is added.
 */
package com.solrevex.extension.modelsimulator.preparation.pivot;

import com.solrevex.example.Attribute;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;
import com.solrevex.extension.modelsimulator.preparation.DataPathOperationException;
import com.solrevex.extension.modelsimulator.preparation.DataPathOperator;
import com.solrevex.extension.modelsimulator.preparation.SelectedColumn;
import com.solrevex.extension.modelsimulator.preparation.SimpleDataPathOperator;
import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.tools.FormatTools;
import com.solrevex.extension.modelsimulator.ui.DataInfoLine;
import com.solrevex.extension.modelsimulator.ui.IconAction;
import com.solrevex.extension.modelsimulator.ui.WebIconToggleButton;
import com.solrevex.gui.tools.ExtendedJScrollPane;
import com.solrevex.gui.tools.MultiSwingWorker;
import com.solrevex.tools.LogService;
import com.solrevex.tools.Tools;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

class PivotViewer extends JPanel {

	private static final long serialVersionUID = 3683538958698296094L;

	/**
	 * Colours that tie each drop box to its role; the hint text on the empty view uses them to
	 * tint the name of each box.
	 */
	public static final Color GROUPING_COLOR = ChartTools.TABLE_ALTERNATIVE1_COLOR;
	public static final Color AGGREGATE_COLOR = ChartTools.TABLE_ALTERNATIVE2_COLOR;
	public static final Color INDEX_COLOR = ChartTools.TABLE_ALTERNATIVE3_COLOR;

	/**
	 * The worker's estimate lets up to three times MAX_RESULT_ATTRIBUTES through, but the computed
	 * result is then held to this exact column count.
	 */
	private static final int MAX_RESULT_ATTRIBUTES = 10000;
	/**
	 * Cap on estimated groups times columns; for example 20,000 groups × 30,000 columns =
	 * 600,000,000 exceeds it and is rejected before the pivot is computed.
	 */
	private static final int MAX_RESULT_CELLS = 500000000;

	/**
	 * A plot is offered only when rows × regular attributes stays below this; for example 9 × 11 =
	 * 99 passes, but 10 × 10 = 100 does not.
	 */
	private static final int MAX_NUMBER_OF_BARS_FOR_PLOT = 100;

	private static final String RESOURCE_PREFIX = "com/solrevex/extension/modelsimulator/resources/turbo_prep/";

	private static Icon groupingPlusIcon;
	private static Icon groupingPlusHighlightIcon;

	private static Icon indexPlusIcon;
	private static Icon indexPlusHighlightIcon;

	private static Icon aggregatePlusIcon;
	private static Icon aggregatePlusHighlightIcon;

	static {
		// Icons are loaded once, at class initialisation, through IconAction's class loader; all
		// three highlight variants load the same image file.
		URL groupingURL = Tools.getResource(IconAction.class.getClassLoader(), RESOURCE_PREFIX,
				"add_data_grouping_icon_16.png");
		groupingPlusIcon = new ImageIcon(groupingURL);
		URL groupingHighlightURL = Tools.getResource(IconAction.class.getClassLoader(), RESOURCE_PREFIX,
				"add_data_highlight_icon_16.png");
		groupingPlusHighlightIcon = new ImageIcon(groupingHighlightURL);
		URL indexURL = Tools.getResource(IconAction.class.getClassLoader(), RESOURCE_PREFIX,
				"add_data_pivot_icon_16.png");
		indexPlusIcon = new ImageIcon(indexURL);
		URL indexHighlightURL = Tools.getResource(IconAction.class.getClassLoader(), RESOURCE_PREFIX,
				"add_data_highlight_icon_16.png");
		indexPlusHighlightIcon = new ImageIcon(indexHighlightURL);
		URL valueURL = Tools.getResource(IconAction.class.getClassLoader(), RESOURCE_PREFIX,
				"add_data_aggregation_icon_16.png");
		aggregatePlusIcon = new ImageIcon(valueURL);
		URL valueHighlightURL = Tools.getResource(IconAction.class.getClassLoader(), RESOURCE_PREFIX,
				"add_data_highlight_icon_16.png");
		aggregatePlusHighlightIcon = new ImageIcon(valueHighlightURL);
	}

	/**
	 * Order of the index values that become result columns; it is passed to the pivot operator and
	 * the table model, and is reset to ORIGINAL whenever the index column changes or the table is
	 * cleared.
	 */
	public enum IndexOrder {
		ORIGINAL, ASCENDING, DESCENDING
	}

	/**
	 * Drop order matters here: updateTable uses it as the desired order of the leading result
	 * columns.
	 */
	private List<SelectedColumn> groupingColumns = new LinkedList<>();
	/**
	 * A null index column means aggregation mode, with no pivoting; a non-null one switches
	 * updateTable to the pivot branch.
	 */
	private SelectedColumn indexColumn;
	private List<AggregationAttribute> aggregateColumns = new LinkedList<>();
	private IndexOrder indexOrder = IndexOrder.ORIGINAL;
	/**
	 * Filters are keyed by their column and are dropped when that column is removed, so a column
	 * that is added again starts unfiltered.
	 */
	private Map<SelectedColumn, PivotFilter> groupingFilters = new HashMap<>();
	private PivotFilter indexFilter = null;
	private Map<AggregationAttribute, PivotFilter> aggregateFilters = new HashMap<>();
	private boolean skipConstants = false;

	/**
	 * The outer card switches between the results view and the empty hint; the inner tableSwitcher
	 * card below switches between pivot table, aggregation table and plot.
	 */
	private JPanel contentPanel;
	private CardLayout contentLayout;

	private JPanel tableSwitcherPanel;
	private CardLayout tableSwitcherLayout;

	private static final String RESULTS_VIEW = "results";
	private static final String EMPTY_VIEW = "empty";

	private static final String AGGREGATION_TABLE_VIEW = "aggregation_table";
	private static final String PIVOT_TABLE_VIEW = "pivot_table";
	private static final String PIVOT_PLOT_VIEW = "pivot_plot";

	private PivotTable pivotTable;
	private PivotAggregationTable aggregationTable;
	private PivotPlot pivotPlot;

	private WebIconToggleButton tableButton;
	private WebIconToggleButton barChartButton;
	private WebIconToggleButton stackedChartButton;

	private DataInfoLine dataInfoLine;

	private PivotPanel pivotPanel;

	private ExampleSet originalExampleSet;
	private PreparationStatistics originalStatistics;

	/**
	 * Outputs of the latest successful run; they are nulled at the start of every update and stay
	 * null after a failure.
	 */
	private DataPathOperator lastDataPathOperator;
	private ExampleSet lastExampleSet;
	private Attribute[] lastAttributes;

	/**
	 * The owning panel receives callbacks for wait and pivot screens, subtitles, drop targets and
	 * action states.
	 */
	PivotViewer(final PivotPanel pivotPanel) {
		this.pivotPanel = pivotPanel;
		initGUI();
	}

	/**
	 * Builds the two-level card layout and starts on the empty view, with the table button
	 * selected and both chart buttons disabled until a run produces a result small enough to plot.
	 */
	private void initGUI() {
		setBackground(Color.WHITE);
		setLayout(new BorderLayout());

		this.contentLayout = new CardLayout();
		this.contentPanel = new JPanel(contentLayout);
		this.contentPanel.setBackground(Color.WHITE);
		add(contentPanel, BorderLayout.CENTER);

		JPanel pivotViewerPanel = new JPanel(new BorderLayout());
		pivotViewerPanel.setBackground(Color.WHITE);
		pivotViewerPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 20, 0));

		tableSwitcherLayout = new CardLayout();
		tableSwitcherPanel = new JPanel(tableSwitcherLayout);
		pivotViewerPanel.add(tableSwitcherPanel, BorderLayout.CENTER);

		// Both tables receive this viewer.
		this.pivotTable = new PivotTable(this);
		pivotTable.setBackground(Color.WHITE);
		pivotTable.getTableHeader().setBackground(Color.WHITE);
		ExtendedJScrollPane pivotTablePane = new ExtendedJScrollPane(pivotTable);
		pivotTablePane.setBorder(null);
		pivotTablePane.setBackground(Color.WHITE);
		pivotTablePane.getViewport().setBackground(Color.WHITE);
		tableSwitcherPanel.add(pivotTablePane, PIVOT_TABLE_VIEW);

		this.aggregationTable = new PivotAggregationTable(this);
		aggregationTable.setBackground(Color.WHITE);
		aggregationTable.getTableHeader().setBackground(Color.WHITE);
		ExtendedJScrollPane aggregationTablePane = new ExtendedJScrollPane(aggregationTable);
		aggregationTablePane.setBorder(null);
		aggregationTablePane.setBackground(Color.WHITE);
		aggregationTablePane.getViewport().setBackground(Color.WHITE);
		tableSwitcherPanel.add(aggregationTablePane, AGGREGATION_TABLE_VIEW);

		this.pivotPlot = new PivotPlot();
		tableSwitcherPanel.add(pivotPlot, PIVOT_PLOT_VIEW);

		// showTableView below overrides this choice: at construction indexColumn is null, so the
		// aggregation table card ends up shown.
		tableSwitcherLayout.show(tableSwitcherPanel, PIVOT_TABLE_VIEW);

		this.dataInfoLine = new DataInfoLine();
		pivotViewerPanel.add(dataInfoLine, BorderLayout.SOUTH);

		Box resultTypeBox = new Box(BoxLayout.Y_AXIS);
		resultTypeBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

		// Each local action only switches the inner card; no recomputation is triggered by
		// changing the view.
		class TableAction extends IconAction {

			private static final long serialVersionUID = -4389188237441593287L;

			TableAction() {
				super(null, "table_chart_24_normal.png", "table_chart_24_highlight.png", "table_chart_24_disabled.png",
						"table_chart_24_white.png");
				this.putValue(Action.SHORT_DESCRIPTION, "Shows the pivot result as a table.");
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				PivotViewer.this.showTableView();
			}
		}
		this.tableButton = new WebIconToggleButton(new TableAction());
		resultTypeBox.add(tableButton);

		class BarChartAction extends IconAction {

			private static final long serialVersionUID = -4389188237441593287L;

			BarChartAction() {
				super(null, "bar_chart_24_normal.png", "bar_chart_24_highlight.png", "bar_chart_24_disabled.png",
						"bar_chart_24_white.png");
				this.putValue(Action.SHORT_DESCRIPTION, "Shows the pivot result as a bar chart.");
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				PivotViewer.this.showPlotView(PivotPlot.BarType.REGULAR);
			}
		}
		this.barChartButton = new WebIconToggleButton(new BarChartAction());
		resultTypeBox.add(barChartButton);

		class StackedChartAction extends IconAction {

			private static final long serialVersionUID = -4389188237441593287L;

			StackedChartAction() {
				super(null, "stacked_chart_24_normal.png", "stacked_chart_24_highlight.png",
						"stacked_chart_24_disabled.png", "stacked_chart_24_white.png");
				this.putValue(Action.SHORT_DESCRIPTION, "Shows the pivot result as a stacked bar chart.");
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				PivotViewer.this.showPlotView(PivotPlot.BarType.STACKED);
			}
		}

		this.stackedChartButton = new WebIconToggleButton(new StackedChartAction());
		resultTypeBox.add(stackedChartButton);
		resultTypeBox.add(Box.createVerticalGlue());

		// The group keeps at most one of table, bar chart and stacked chart selected.
		ButtonGroup resultTypeGroup = new ButtonGroup();
		resultTypeGroup.add(tableButton);
		resultTypeGroup.add(barChartButton);
		resultTypeGroup.add(stackedChartButton);

		tableButton.setSelected(true);
		// Chart buttons stay disabled until done() finds a result that fits the plot limit.
		barChartButton.setEnabled(false);
		stackedChartButton.setEnabled(false);

		showTableView();

		pivotViewerPanel.add(resultTypeBox, BorderLayout.EAST);

		contentPanel.add(pivotViewerPanel, RESULTS_VIEW);

		JPanel emptyPanel = new JPanel(new GridBagLayout());
		emptyPanel.setBackground(Color.WHITE);

		JLabel messageLabel = new JLabel(
				"<html><center color=\"" + ChartTools.toHex(ChartTools.NEUTRAL_LIGHT_COLOR) + "\">"
						+ "Drop a column on the <span color=\"" + ChartTools.toHex(GROUPING_COLOR)
						+ "\">left box</span> to use its values as row IDs.<br />"
						+ "Drop a column on the <span color=\"" + ChartTools.toHex(INDEX_COLOR)
						+ "\">top box</span> to use its values as column headers.<br />"
						+ "Columns dropped on the <span color=\"" + ChartTools.toHex(AGGREGATE_COLOR)
						+ "\">bottom box</span> will be shown aggregated in the table.</center></html>.",
				SwingConstants.CENTER);
		messageLabel.setForeground(ChartTools.NEUTRAL_LIGHT_COLOR);
		messageLabel.setFont(messageLabel.getFont().deriveFont(Font.BOLD, 18));
		emptyPanel.add(messageLabel);
		contentPanel.add(emptyPanel, EMPTY_VIEW);
		// The empty hint is the initial card; updateTable switches to results once any column is
		// configured.
		contentLayout.show(contentPanel, EMPTY_VIEW);
	}

	PivotPanel getPivotPanel() {
		return pivotPanel;
	}

	void setOriginalExampleSet(final ExampleSet originalExampleSet) {
		this.originalExampleSet = originalExampleSet;
	}

	ExampleSet getOriginalExampleSet() {
		return originalExampleSet;
	}

	void setOriginalStatistics(final PreparationStatistics originalStatistics) {
		this.originalStatistics = originalStatistics;
	}

	PreparationStatistics getOriginalStatistics() {
		return originalStatistics;
	}

	/**
	 * Recomputes only when the flag actually changes, so repeated calls with the same value start
	 * no background run.
	 */
	void setSkipConstants(final boolean skipConstants) {
		if (this.skipConstants != skipConstants) {
			this.skipConstants = skipConstants;
			updateTable();
		}
	}

	/**
	 * Null and duplicate columns are ignored; comparison with the index column is by attribute
	 * name.
	 */
	void addGroupingColumn(final SelectedColumn selectedColumn) {
		if (selectedColumn == null || groupingColumns.contains(selectedColumn)) {
			return;
		}
		// check if we had the same column dropped on the index before
		if (indexColumn != null && indexColumn.getAttributeName().equals(selectedColumn.getAttributeName())) {
			// A column dragged from the index box to the grouping box clears the index, and the
			// index drop target is shown again so a new one can be dropped.
			pivotPanel.setIndexDropTargetVisible(true);
			indexColumn = null;
		}
		groupingColumns.add(selectedColumn);
		updateTable();
	}

	List<SelectedColumn> getGroupingColumns() {
		return groupingColumns;
	}

	/**
	 * Removes the column's filter along with the column, then recomputes.
	 */
	void removeGroupingColumn(final SelectedColumn selectedColumn) {
		groupingColumns.remove(selectedColumn);
		groupingFilters.remove(selectedColumn);
		updateTable();
	}

	/**
	 * Replaces any earlier filter for the column; the subtitle is refreshed before the
	 * recomputation starts.
	 */
	void addGroupingFilter(final SelectedColumn groupingColumn, final PivotFilter filter) {
		groupingFilters.put(groupingColumn, filter);
		pivotPanel.updateGroupingSubtitle(groupingColumn);
		updateTable();
	}

	/**
	 * The subtitle is always refreshed, but a recomputation runs only if a filter was actually
	 * present.
	 */
	void removeGroupingFilter(final SelectedColumn groupingColumn) {
		boolean update = groupingFilters.containsKey(groupingColumn);
		groupingFilters.remove(groupingColumn);
		pivotPanel.updateGroupingSubtitle(groupingColumn);
		if (update) {
			updateTable();
		}
	}

	PivotFilter getGroupingFilter(final SelectedColumn groupingColumn) {
		return groupingFilters.get(groupingColumn);
	}

	/**
	 * Null delegates to removeIndexColumn, and setting the current index again does nothing.
	 */
	void setIndexColumn(final SelectedColumn selectedColumn) {
		if (selectedColumn == null) {
			removeIndexColumn();
			return;
		}
		if (selectedColumn.equals(indexColumn)) {
			return;
		}
		// remove the same column from groups
		Iterator<SelectedColumn> groupingIterator = groupingColumns.iterator();
		while (groupingIterator.hasNext()) {
			SelectedColumn groupingColumn = groupingIterator.next();
			if (groupingColumn.equals(selectedColumn)) {
				pivotPanel.removeGroupingColumnFromDropTarget(groupingColumn);
				groupingIterator.remove();
			}
		}
		indexColumn = selectedColumn;
		// A new index column starts in original order, whatever order the previous one used.
		indexOrder = IndexOrder.ORIGINAL;
		updateTable();
	}

	SelectedColumn getIndexColumn() {
		return indexColumn;
	}

	/**
	 * The index filter belongs to the index column, so both are cleared together.
	 */
	void removeIndexColumn() {
		indexColumn = null;
		indexFilter = null;
		updateTable();
	}

	void addIndexFilter(final PivotFilter filter) {
		indexFilter = filter;
		pivotPanel.updateIndexSubtitle();
		updateTable();
	}

	/**
	 * As with grouping filters, recomputation is skipped when no filter was set.
	 */
	void removeIndexFilter() {
		boolean update = indexFilter != null;
		indexFilter = null;
		pivotPanel.updateIndexSubtitle();
		if (update) {
			updateTable();
		}
	}

	PivotFilter getIndexFilter() {
		return indexFilter;
	}

	/**
	 * Null and duplicate aggregates are ignored without starting a recomputation.
	 */
	void addAggregateColumn(final AggregationAttribute aggregationAttribute) {
		if (aggregationAttribute == null || aggregateColumns.contains(aggregationAttribute)) {
			return;
		}
		aggregateColumns.add(aggregationAttribute);
		updateTable();
	}

	/**
	 * Unknown aggregates are ignored; otherwise the aggregate and its filter are removed and the
	 * result is recomputed.
	 */
	void removeAggregateColumn(final AggregationAttribute aggregationAttribute) {
		if (aggregationAttribute == null || !aggregateColumns.contains(aggregationAttribute)) {
			return;
		}
		aggregateColumns.remove(aggregationAttribute);
		aggregateFilters.remove(aggregationAttribute);
		updateTable();
	}

	List<AggregationAttribute> getAggregateColumns() {
		return aggregateColumns;
	}

	void addAggregateFilter(final AggregationAttribute aggregateAttribute, final PivotFilter filter) {
		aggregateFilters.put(aggregateAttribute, filter);
		pivotPanel.updateAggregationSubtitle(aggregateAttribute);
		updateTable();
	}

	void removeAggregationFilter(final AggregationAttribute aggregateAttribute) {
		boolean update = aggregateFilters.containsKey(aggregateAttribute);
		aggregateFilters.remove(aggregateAttribute);
		pivotPanel.updateAggregationSubtitle(aggregateAttribute);
		if (update) {
			updateTable();
		}
	}

	PivotFilter getAggregationFilter(final AggregationAttribute aggregateAttribute) {
		return aggregateFilters.get(aggregateAttribute);
	}

	public IndexOrder getIndexOrder() {
		return indexOrder;
	}

	/**
	 * Recomputes only on an actual change of order.
	 */
	public void setIndexOrder(final IndexOrder indexOrder) {
		if (!this.indexOrder.equals(indexOrder)) {
			this.indexOrder = indexOrder;
			updateTable();
		}
	}

	/**
	 * Widths come from whichever table matches the current mode: the pivot table when an index is
	 * set, otherwise the aggregation table.
	 */
	Map<String, Integer> getColumnWidths() {
		if (indexColumn != null) {
			return pivotTable.getColumnWidths();
		} else {
			return aggregationTable.getColumnWidths();
		}
	}

	/**
	 * Resets all configuration, outputs, buttons, plot and legend; the final updateTable then
	 * finds nothing configured and shows the empty view without starting a worker.
	 */
	void clearTable() {
		this.lastDataPathOperator = null;
		this.lastExampleSet = null;
		this.lastAttributes = null;
		this.groupingColumns.clear();
		this.indexColumn = null;
		this.aggregateColumns.clear();
		this.dataInfoLine.clearLegend();
		this.dataInfoLine.updateDataInfo(null);
		this.tableButton.setSelected(true);
		this.barChartButton.setEnabled(false);
		this.stackedChartButton.setEnabled(false);
		this.pivotPlot.clear();
		this.groupingFilters.clear();
		this.aggregateFilters.clear();
		this.indexFilter = null;
		this.pivotPanel.updateIndexSubtitle();
		this.indexOrder = IndexOrder.ORIGINAL;
		updateTable();
	}

	/**
	 * These getters return the outputs of the latest successful run, and null while a run is
	 * pending or after a failure.
	 */
	DataPathOperator getCurrentTransformationOperator() {
		return lastDataPathOperator;
	}

	ExampleSet getCurrentExampleSet() {
		return lastExampleSet;
	}

	Attribute[] getCurrentAttributes() {
		return lastAttributes;
	}

	/**
	 * The legend uses green for aggregates, blue for group-by columns and purple for the index; a
	 * null text clears an entry. For example, three aggregates give "3 Aggregates".
	 */
	private void updateDataInfoLine(final ExampleSet transformationResult) {
		dataInfoLine.updateDataInfo(transformationResult);
		dataInfoLine.clearLegend();
		if (aggregateColumns.size() == 1) {
			dataInfoLine.setLegendText(DataInfoLine.Legend.GREEN, "1 Aggregate");
		} else if (aggregateColumns.size() > 1) {
			dataInfoLine.setLegendText(DataInfoLine.Legend.GREEN, aggregateColumns.size() + " Aggregates");
		} else {
			dataInfoLine.setLegendText(DataInfoLine.Legend.GREEN, null);
		}
		if (groupingColumns.size() == 1) {
			dataInfoLine.setLegendText(DataInfoLine.Legend.BLUE, "1 Group-by Column");
		} else if (groupingColumns.size() > 1) {
			dataInfoLine.setLegendText(DataInfoLine.Legend.BLUE, groupingColumns.size() + " Group-by Columns");
		} else {
			dataInfoLine.setLegendText(DataInfoLine.Legend.BLUE, null);
		}
		if (indexColumn != null) {
			dataInfoLine.setLegendText(DataInfoLine.Legend.PURPLE, "Column Header: " + indexColumn.getAttributeName());
		} else {
			dataInfoLine.setLegendText(DataInfoLine.Legend.PURPLE, null);
		}
	}

	/**
	 * Clears the published outputs first, so callers never see a stale result while the new one is
	 * being computed.
	 */
	synchronized void updateTable() {
		this.lastDataPathOperator = null;
		this.lastExampleSet = null;
		this.lastAttributes = null;
		barChartButton.setEnabled(false);
		stackedChartButton.setEnabled(false);
		// With nothing configured no worker is started; the empty card and action states are
		// updated directly.
		if (groupingColumns.size() == 0 && indexColumn == null && aggregateColumns.size() == 0) {
			contentLayout.show(contentPanel, EMPTY_VIEW);
			updateDataInfoLine(null);
			pivotPanel.updateActionStates();
			return;
		}
		// Grouping attribute names in drop order, captured before the worker starts; both the
		// result and the group combinations are reordered to put these columns first.
		final List<String> desiredOrder = new LinkedList<>();
		for (final SelectedColumn groupingColumn : groupingColumns) {
			desiredOrder.add(groupingColumn.getAttributeName());
		}
		pivotPanel.switchToPreparationWaitScreen();
		MultiSwingWorker<Void, Void> operatorApplication = new MultiSwingWorker<Void, Void>() {

			private SimpleDataPathOperator currentTransformationOperator;
			private Throwable transformationException;
			private ExampleSet transformationResult;
			private Attribute[] transformationResultAttributes;
			private AggregationAttribute[] transformationAggregationAttributes;
			private PivotTableModel transformationResultModel;
			private ExampleSet groupCombinationSet;

			@Override
			protected Void doInBackground() {
				// Pivot branch: the size of the result is estimated from the original data before
				// the expensive operator runs.
				if (indexColumn != null) {
					try {
						// get possible index values
						final Attribute originalIndexAttribute = originalExampleSet.getAttributes()
								.get(indexColumn.getAttributeName());
						int expectedIndexNumber;
						// For nominal index columns the number of distinct values comes from the
						// precomputed statistics; for other types every example is scanned and its
						// value is collected as a string.
						if (originalIndexAttribute.isNominal()) {
							expectedIndexNumber = originalStatistics.getNominalValueCountHandler()
									.getValueCounts(
											originalExampleSet.getAttributes().get(indexColumn.getAttributeName()))
									.size();
						} else {
							Set<String> expectedIndexValues = new HashSet<>();
							for (Example example : originalExampleSet) {
								expectedIndexValues.add(example.getValueAsString(originalIndexAttribute));
							}
							expectedIndexNumber = expectedIndexValues.size();
						}
						// get grouping values
						int expectedGroupsNumber = 1;
						if (groupingColumns.size() > 0) {
							// apply a simplified aggregation on the groups only
							SimpleDataPathOperator simpleAggregateOnGroups = AggregationOperatorProvider
									.createSimpleAggregateOperator(groupingColumns, groupingFilters);
							groupCombinationSet = simpleAggregateOnGroups.applyOperator(originalExampleSet);
							if (groupCombinationSet != null) {
								expectedGroupsNumber = groupCombinationSet.size();
							}
						}
						// Example: 3 aggregates × 12,000 index values = 36,000 estimated columns,
						// which exceeds 30,000 and is rejected.
						final int potentialNumberOfColumns = aggregateColumns.size() * expectedIndexNumber;
						if (potentialNumberOfColumns > MAX_RESULT_ATTRIBUTES * 3) {
							throw new DataPathOperationException(
									"Result data will likely have too many columns.  Reduce the number of column headers or values.");
						}
						// The cast to long before multiplying keeps large group and column counts
						// from overflowing int.
						final long potentialNumberOfCells = (long) expectedGroupsNumber * potentialNumberOfColumns;
						if (potentialNumberOfCells > MAX_RESULT_CELLS) {
							throw new DataPathOperationException(
									"Result data will likely be too big.  Reduce the number of rows, column headers, or values.");
						}
						// now create and calculate operator
						if (aggregateColumns.size() > 0) {
							currentTransformationOperator = PivotOperatorProvider.createPivotOperator(
									originalExampleSet, groupingColumns, indexColumn, aggregateColumns, indexOrder,
									groupingFilters, indexFilter, aggregateFilters, skipConstants);
							transformationResult = currentTransformationOperator.applyOperator(originalExampleSet);
						}
						if (transformationResult != null) {
							// Checks the actual column count, because filters and skipConstants
							// can make the result differ from the estimate.
							if (transformationResult.getAttributes().allSize() > MAX_RESULT_ATTRIBUTES) {
								throw new DataPathOperationException("Result data has "
										+ FormatTools.formatInt(transformationResult.getAttributes().allSize())
										+ " columns, the supported maximum is "
										+ FormatTools.formatInt(MAX_RESULT_ATTRIBUTES) + ".");
							}
							// reorder first the grouping attributes:
							SimpleDataPathOperator.reorderAttributes(desiredOrder, transformationResult);
							// now construct our array of attributes
							transformationAggregationAttributes = new AggregationAttribute[transformationResult
									.getAttributes().allSize()];
							for (int i = 0; i < groupingColumns.size(); i++) {
								transformationAggregationAttributes[i] = null;
							}
							// aggregateColumns is non-empty here, because a non-null result is
							// only produced when aggregates exist.
							int numberOfActualIndexValues = (transformationResult.getAttributes().allSize()
									- groupingColumns.size()) / aggregateColumns.size();
							for (int i = groupingColumns.size(); i < transformationAggregationAttributes.length; i++) {
								transformationAggregationAttributes[i] = aggregateColumns
										.get((int) Math.floor((double) (i - groupingColumns.size()) / numberOfActualIndexValues));
							}
							// now also copy these attributes into array
							transformationResultAttributes = new Attribute[transformationResult.getAttributes()
									.allSize()];
							Iterator<Attribute> attributeIterator = transformationResult.getAttributes()
									.allAttributes();
							int counter = 0;
							while (attributeIterator.hasNext()) {
								transformationResultAttributes[counter++] = attributeIterator.next();
							}
						}
					} catch (Throwable e) {
						LogService.getRoot().log(Level.SEVERE, "Cannot create pivot.", e);
						transformationException = e;
					}
					// additional thing: we also need to reorder this
					if (groupCombinationSet != null) {
						SimpleDataPathOperator.reorderAttributes(desiredOrder, groupCombinationSet);
					}
					// and now create the result model
					try {
						transformationResultModel = new PivotTableModel(transformationResult,
								transformationResultAttributes, transformationAggregationAttributes, groupingColumns,
								groupCombinationSet, indexColumn, indexOrder, originalExampleSet, indexFilter);
					} catch (Throwable e) {
						LogService.getRoot().log(Level.SEVERE, "Problem with creation of pivot table model: ", e);
						transformationException = new DataPathOperationException(
								"Problem with creation of pivot table model: " + e.getMessage());
					}
				} else {
					// if we don't have an index
					try {
						currentTransformationOperator = AggregationOperatorProvider.createAggregateOperator(
								groupingColumns, aggregateColumns, groupingFilters, aggregateFilters);
						transformationResult = currentTransformationOperator.applyOperator(originalExampleSet);
						// also reorder the result now
						if (transformationResult != null) {
							// Rebuilds the same drop-order name list, so grouping columns lead the
							// aggregated result.
							List<String> desiredOrder1 = new LinkedList<>();
							for (SelectedColumn groupingColumn : groupingColumns) {
								desiredOrder1.add(groupingColumn.getAttributeName());
							}
							SimpleDataPathOperator.reorderAttributes(desiredOrder1, transformationResult);
						}
					} catch (final DataPathOperationException e) {
						transformationException = e;
					}
				}
				return null;
			}

			// Publishes outputs only on success; on failure it shows the message in a dialog and
			// falls back to the table button.
			@Override
			public void done() {
				barChartButton.setEnabled(false);
				stackedChartButton.setEnabled(false);
				if (transformationException != null) {
					JOptionPane.showMessageDialog(PluginInitModelSimulator.getMainApplicationFrame(),
							transformationException.getMessage(), "Pivot Failed", JOptionPane.ERROR_MESSAGE);
					lastExampleSet = null;
					lastAttributes = null;
					lastDataPathOperator = null;
					tableButton.setSelected(true);
				} else {
					lastDataPathOperator = currentTransformationOperator;
					lastExampleSet = transformationResult;
					lastAttributes = transformationResultAttributes;
					boolean usePlot = false;
					if (transformationResult != null) {
						// Uses size() (regular attributes) rather than allSize(), so special
						// attributes do not count toward the plot limit.
						usePlot = transformationResult.size() * transformationResult.getAttributes().size() < MAX_NUMBER_OF_BARS_FOR_PLOT;
					}
					// A non-null model means the pivot branch ran; both chart types need grouping,
					// aggregates and an index, plus a result under the plot limit.
					if (transformationResultModel != null) {
						pivotTable.setPivotTableModel(transformationResultModel);
						if (usePlot) {
							pivotPlot.setPivotTableModel(transformationResultModel, groupingColumns, indexColumn,
								aggregateColumns);
						}
						barChartButton.setEnabled(false);
						stackedChartButton.setEnabled(false);
						if (usePlot && (groupingColumns.size() > 0) && (aggregateColumns.size() > 0) &&
								(indexColumn != null)) {
							barChartButton.setEnabled(true);
							stackedChartButton.setEnabled(true);
						} else {
							tableButton.setSelected(true);
						}
						// The card is switched only for the table; if a chart button is still
						// selected, the plot card stays visible with the new data.
						if (tableButton.isSelected()) {
							tableSwitcherLayout.show(tableSwitcherPanel, PIVOT_TABLE_VIEW);
						}
					} else {
						if (usePlot) {
							if (stackedChartButton.isSelected()) {
								barChartButton.setSelected(true);
								pivotPlot.setBarType(PivotPlot.BarType.REGULAR);
							}
							if ((groupingColumns.size() > 0) && (aggregateColumns.size() > 0)) {
								barChartButton.setEnabled(true);
							} else {
								tableButton.setSelected(true);
							}
							stackedChartButton.setEnabled(false);
							if (groupingColumns.size() == 0 || aggregateColumns.size() == 0) {
								tableButton.setSelected(true);
								barChartButton.setEnabled(false);
							}
						} else {
							tableButton.setSelected(true);
							barChartButton.setEnabled(false);
							stackedChartButton.setEnabled(false);
						}
						if (transformationResult != null) {
							aggregationTable.setExampleSet(transformationResult);
							if (usePlot) {
								pivotPlot.setAggregationData(transformationResult, groupingColumns, aggregateColumns);
							}
						}
						// Same rule as in pivot mode: the card changes only when the table view is
						// selected.
						if (tableButton.isSelected()) {
							tableSwitcherLayout.show(tableSwitcherPanel, AGGREGATION_TABLE_VIEW);
						}
					}
					// The legend and row and column info are refreshed only on success.
					updateDataInfoLine(transformationResult);
				}
				// Success and failure both leave the wait screen set up in updateTable and end on
				// the results card.
				contentLayout.show(contentPanel, RESULTS_VIEW);
				pivotPanel.switchToPivotScreen();
				pivotPanel.updateActionStates();
			}
		};
		operatorApplication.execute();
	}

	/**
	 * Picks the table by mode: the aggregation table without an index, the pivot table with one.
	 */
	private void showTableView() {
		dataInfoLine.setVisible(true);
		if (indexColumn == null) {
			tableSwitcherLayout.show(tableSwitcherPanel, AGGREGATION_TABLE_VIEW);
		} else {
			tableSwitcherLayout.show(tableSwitcherPanel, PIVOT_TABLE_VIEW);
		}
	}

	/**
	 * The info line is hidden because the plot takes the whole area.
	 */
	private void showPlotView(final PivotPlot.BarType barType) {
		dataInfoLine.setVisible(false);
		tableSwitcherLayout.show(tableSwitcherPanel, PIVOT_PLOT_VIEW);
		pivotPlot.setBarType(barType);
	}

	/**
	 * Returns the icons loaded in the static block; each is shared by every caller.
	 */
	public static Icon getGroupingPlusIcon() {
		return groupingPlusIcon;
	}

	public static Icon getGroupingPlusHighlightIcon() {
		return groupingPlusHighlightIcon;
	}

	public static Icon getIndexPlusIcon() {
		return indexPlusIcon;
	}

	public static Icon getIndexPlusHighlightIcon() {
		return indexPlusHighlightIcon;
	}

	public static Icon getAggregatePlusIcon() {
		return aggregatePlusIcon;
	}

	public static Icon getAggregatePlusHighlightIcon() {
		return aggregatePlusHighlightIcon;
	}
}
