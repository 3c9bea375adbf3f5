/*
 * Builds the operator tree behind an "Aggregate" data path step. Each method creates a new
 * process, puts a simple operator chain into its root, and routes the chain's inner source through
 * one filter operator per pivot filter into a pivot operator whose output feeds the chain's inner
 * sink. Grouping columns become the pipe-separated group_by_attributes parameter and aggregation
 * attributes become name/function pairs in aggregation_attributes. A short note naming at most
 * three columns per list and a set of usage statistics entries are built alongside, and everything
 * is wrapped in a SimpleDataPathOperator.
 */
package com.solrevex.extension.modelsimulator.preparation.pivot;

import com.solrevex.extension.blending.operator.pivot.PivotOperator;
import com.solrevex.extension.modelsimulator.preparation.DataPathOperationException;
import com.solrevex.extension.modelsimulator.preparation.SelectedColumn;
import com.solrevex.extension.modelsimulator.preparation.SimpleDataPathOperator;
import com.solrevex.extension.modelsimulator.preparation.UsageStatisticsEntry;
import com.solrevex.extension.modelsimulator.tools.FormatTools;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorChain;
import com.solrevex.operator.OperatorCreationException;
import com.solrevex.operator.ProcessRootOperator;
import com.solrevex.operator.SimpleOperatorChain;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;
import com.solrevex.tools.OperatorService;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Provides an aggregation operator based on the pivot solreVex core operator.
 */
class AggregationOperatorProvider {

	/**
	 * Limits how many column names are written into a note; any further columns are summarised by
	 * a " [n more]" suffix instead.
	 */
	private static final int MAX_NUMBER_OF_NOTE_ATTRIBUTES = 3;

	/**
	 * Grouping-only variant: it applies just the grouping filters, sets no aggregation attributes
	 * and always produces a "Group by ..." note.
	 */
	static SimpleDataPathOperator createSimpleAggregateOperator(List<SelectedColumn> groupingColumns,
			Map<SelectedColumn, PivotFilter> groupingFilters) throws DataPathOperationException {
		try {
			// The new process only supplies a root subprocess to hold the chain.
			com.solrevex.Process dummyProcess = new com.solrevex.Process();
			ProcessRootOperator dummyRoot = dummyProcess.getRootOperator();

			OperatorChain aggregateChain = (OperatorChain) OperatorService.createOperator(SimpleOperatorChain.class);
			dummyRoot.getSubprocess(0).addOperator(aggregateChain);
			// lastOutputPort starts at the chain's inner source and advances with each added
			// filter, so the pivot is fed by the last filter, or straight from the source when
			// there are no filters.
			OutputPort lastOutputPort = aggregateChain.getSubprocess(0).getInnerSources().getPortByIndex(0);

			// add filters
			for (PivotFilter filter : groupingFilters.values()) {
				// Filters are chained in the map's iteration order; each call returns the output
				// port the next step must connect to.
				lastOutputPort = PivotOperatorProvider.addFilterOperator(filter, aggregateChain, lastOutputPort);
			}

			// now add pivot op
			Operator pivotOperator = OperatorService.createOperator(PivotOperator.class);

			// parameter: group by attributes
			StringBuilder groupByParameter = new StringBuilder();
			StringBuilder groupByNote = new StringBuilder();
			int groupByNoteCounter = 0;
			boolean groupByNoteDone = false;
			boolean groupByFirst = true;
			// Example with columns A, B, C, D: A, B and C go into the note with commas while the
			// counter is below 3; at D the counter is 3, so " [1 more]" is appended once and D is
			// left out, giving "A, B, C [1 more]". With exactly three columns no suffix is added.
			for (SelectedColumn groupingColumn : groupingColumns) {
				if (!groupByFirst) {
					if (groupByNoteCounter < MAX_NUMBER_OF_NOTE_ATTRIBUTES) {
						groupByNote.append(", ");
					} else if (!groupByNoteDone) {
						groupByNote.append(" [").append(FormatTools.formatInt(groupingColumns.size() - MAX_NUMBER_OF_NOTE_ATTRIBUTES)).append(" more]");
						groupByNoteDone = true;
					}
					// The pipe separator is added for every column, so the parameter lists all of
					// them even when the note is truncated, e.g. "A|B|C|D".
					groupByParameter.append("|");
				}
				if (!groupByNoteDone) {
					groupByNote.append(groupingColumn.getAttributeName());
				}
				groupByParameter.append(groupingColumn.getAttributeName());
				groupByFirst = false;
				groupByNoteCounter++;
			}
			pivotOperator.setParameter("group_by_attributes", groupByParameter.toString());

			// link pivotOperator
			aggregateChain.getSubprocess(0).addOperator(pivotOperator);
			lastOutputPort.connectTo(pivotOperator.getInputPorts().getPortByIndex(0));
			pivotOperator.getOutputPorts().getPortByIndex(0)
					.connectTo(aggregateChain.getSubprocess(0).getInnerSinks().getPortByIndex(0));

			// With no grouping columns the note is just "Group by " with nothing after it.
			String finalNote = "Group by " + groupByNote.toString();

			List<UsageStatisticsEntry> usageStats = new LinkedList<>();
			// The statistics record a fixed grouping-only pivot type, no index column and zero
			// aggregate columns.
			usageStats.add(new UsageStatisticsEntry("pivot_type", "aggregate_grouping_only"));
			usageStats.add(new UsageStatisticsEntry("number_of_grouping_columns", groupingColumns.size() + ""));
			usageStats.add(new UsageStatisticsEntry("index_column", "false"));
			usageStats.add(new UsageStatisticsEntry("number_of_aggregate_columns", "0"));
			return new SimpleDataPathOperator("Aggregate", aggregateChain, finalNote, "in 1", "out 1", false,
					new LinkedList<>(), usageStats);
		} catch (OperatorCreationException e) {
			// Only the message of the creation failure is carried over; the original exception is
			// not attached as a cause.
			throw new DataPathOperationException("Cannot create operator: " + e.getMessage());
		}
	}

	/**
	 * Full variant: grouping filters and aggregation filters are both applied before the pivot,
	 * and the note depends on which lists are non-empty.
	 */
	static SimpleDataPathOperator createAggregateOperator(List<SelectedColumn> groupingColumns,
			List<AggregationAttribute> aggregateColumns, Map<SelectedColumn, PivotFilter> groupingFilters,
			Map<AggregationAttribute, PivotFilter> aggregationFilters) throws DataPathOperationException {
		try {
			com.solrevex.Process dummyProcess = new com.solrevex.Process();
			ProcessRootOperator dummyRoot = dummyProcess.getRootOperator();

			OperatorChain aggregateChain = (OperatorChain) OperatorService.createOperator(SimpleOperatorChain.class);
			dummyRoot.getSubprocess(0).addOperator(aggregateChain);
			OutputPort lastOutputPort = aggregateChain.getSubprocess(0).getInnerSources().getPortByIndex(0);

			// add filters
			for (PivotFilter filter : groupingFilters.values()) {
				lastOutputPort = PivotOperatorProvider.addFilterOperator(filter, aggregateChain, lastOutputPort);
			}
			// Aggregation filters are chained after all grouping filters, so rows pass the
			// grouping filters first.
			for (PivotFilter filter : aggregationFilters.values()) {
				lastOutputPort = PivotOperatorProvider.addFilterOperator(filter, aggregateChain, lastOutputPort);
			}

			// now add pivot op
			Operator pivotOperator = OperatorService.createOperator(PivotOperator.class);
			// parameter: group by attributes
			StringBuilder groupByParameter = new StringBuilder();
			StringBuilder groupByNote = new StringBuilder();
			int groupByNoteCounter = 0;
			boolean groupByNoteDone = false;
			boolean groupByFirst = true;
			for (SelectedColumn groupingColumn : groupingColumns) {
				if (!groupByFirst) {
					if (groupByNoteCounter < MAX_NUMBER_OF_NOTE_ATTRIBUTES) {
						groupByNote.append(", ");
					} else if (!groupByNoteDone) {
						groupByNote.append(" [").append(FormatTools.formatInt(groupingColumns.size() - MAX_NUMBER_OF_NOTE_ATTRIBUTES)).append(" more]");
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
			}
			pivotOperator.setParameter("group_by_attributes", groupByParameter.toString());

			// parameter: aggregation attributes
			List<String[]> aggregationParameterList = new LinkedList<>();
			StringBuilder aggregationNote = new StringBuilder();
			int aggregationNoteCounter = 0;
			boolean aggregationNoteDone = false;
			boolean aggregationFirst = true;
			// The note is truncated exactly as for the grouping columns, but no separator is
			// needed in the parameter because each attribute becomes its own list entry.
			for (AggregationAttribute aggregationAttribute : aggregateColumns) {
				if (!aggregationFirst) {
					if (aggregationNoteCounter < MAX_NUMBER_OF_NOTE_ATTRIBUTES) {
						aggregationNote.append(", ");
					} else if (!aggregationNoteDone) {
						aggregationNote.append(" [")
								.append(FormatTools.formatInt(aggregateColumns.size() - MAX_NUMBER_OF_NOTE_ATTRIBUTES)).append(" more]");
						aggregationNoteDone = true;
					}
				}
				if (!aggregationNoteDone) {
					aggregationNote.append(aggregationAttribute.getName());
				}
				String function = aggregationAttribute.getFunction();
				// Each entry pairs the attribute name with the function name from getFunction, not
				// with the derived core function name.
				String[] aggregationTupel = new String[] {aggregationAttribute.getName(), function};
				aggregationParameterList.add(aggregationTupel);
				aggregationFirst = false;
				aggregationNoteCounter++;
			}
			pivotOperator.setListParameter("aggregation_attributes", aggregationParameterList);

			// link pivotOperator
			aggregateChain.getSubprocess(0).addOperator(pivotOperator);
			lastOutputPort.connectTo(pivotOperator.getInputPorts().getPortByIndex(0));
			pivotOperator.getOutputPorts().getPortByIndex(0)
					.connectTo(aggregateChain.getSubprocess(0).getInnerSinks().getPortByIndex(0));

			String finalNote;
			// Both lists non-empty gives "Aggregate X grouped by Y", only aggregates gives
			// "Aggregate X", and every other case, including both lists empty, falls back to
			// "Group by Y".
			if (aggregateColumns.size() > 0 && groupingColumns.size() > 0) {
				finalNote = "Aggregate " + aggregationNote.toString() + " grouped by " + groupByNote.toString();
			} else if (aggregateColumns.size() > 0) {
				finalNote = "Aggregate " + aggregationNote.toString();
			} else {
				finalNote = "Group by " + groupByNote.toString();
			}

			List<UsageStatisticsEntry> usageStats = new LinkedList<>();
			// The "aggregate" pivot type, together with the real aggregate count, separates this
			// step from the grouping-only one in the statistics.
			usageStats.add(new UsageStatisticsEntry("pivot_type", "aggregate"));
			usageStats.add(new UsageStatisticsEntry("number_of_grouping_columns", groupingColumns.size() + ""));
			usageStats.add(new UsageStatisticsEntry("index_column", "false"));
			usageStats.add(new UsageStatisticsEntry("number_of_aggregate_columns", aggregateColumns.size() + ""));
			return new SimpleDataPathOperator("Aggregate", aggregateChain, finalNote, "in 1", "out 1", false,
					new LinkedList<>(), usageStats);
		} catch (OperatorCreationException e) {
			throw new DataPathOperationException("Cannot create operator: " + e.getMessage());
		}
	}

}
