package com.solrevex.extension.modelsimulator.preparation;

import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.UsageStatistics;
import com.solrevex.io.process.ProcessOriginProcessXMLFilter;
import com.solrevex.operator.IOContainer;
import com.solrevex.operator.MissingIOObjectException;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorException;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Describes an operator in the data path that merges two example sets.
 * 
 */
public class MergeDataPathOperator implements DataPathOperator {

	private String name;
	private Operator operator;
	private String annotation;
	private String input1;
	private String input2;
	private String output;
	private DataPath dataToMergeWith;
	private List<UsageStatisticsEntry> usageStatisticsEntries;

	/**
	 * Creates a wrapping object for a merge operator which can be described by its name, annotation and a list of
	 * input / output port names.
	 * 
	 * @param name
	 *            The name of the operation.
	 * @param operator
	 *            The operator to be applied.
	 * @param annotation
	 *            The annotation (description) of the operation
	 * @param input1
	 *            The name of the first input port
	 * @param input2
	 *            The name of the second input port
	 * @param output
	 *            The name of the output port.
	 * @param dataToMergeWith
	 *            The {@link DataPath} to merge with
	 * @param usageStatisticsEntries
	 *            (optional) a list of {@link UsageStatisticsEntry} objects, which are used for usage statistics purposes by logging transformation specific
	 *            settings
	 */
	public MergeDataPathOperator(String name, Operator operator, String annotation, String input1, String input2,
			String output, DataPath dataToMergeWith, List<UsageStatisticsEntry> usageStatisticsEntries) {
		this.name = name;
		this.operator = operator;
		this.annotation = annotation;
		this.input1 = input1;
		this.input2 = input2;
		this.output = output;
		// This operator keeps its own DataPath instance built from the given one, not the caller's
		// reference.
		this.dataToMergeWith = new DataPath(dataToMergeWith);

		// A null list is replaced by an empty one, so the entries are never null after
		// construction.
		if (usageStatisticsEntries != null) {
			this.usageStatisticsEntries = usageStatisticsEntries;
		} else {
			this.usageStatisticsEntries = new LinkedList<>();
		}
		// do not write the operator to the XML
		ProcessOriginProcessXMLFilter.setProcessOriginState(this.operator, ProcessOriginProcessXMLFilter.ProcessOriginState.GENERATED_TURBOPREP);
	}

	/**
	 * Returns the name of the operation.
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * Returns the wrapped operator.
	 */
	@Override
	public Operator getOperator() {
		return operator;
	}

	/**
	 * Returns the names of the input ports.
	 */
	@Override
	public String[] getInputPortNames() {
		return new String[] { input1, input2 };
	}

	/**
	 * Returns the name of the output port.
	 */
	@Override
	public String getOutputPortName() {
		return output;
	}

	/**
	 * Returns the operator description.
	 */
	@Override
	public String getAnnotation() {
		return annotation;
	}

	@Override
	public List<String> getAttributesForStatisticsUpdate() {
		// A merge contributes no attributes to the statistics update. Each call returns a new
		// empty list.
		return new LinkedList<>();
	}

	@Override
	public ExampleSet applyOperator(ExampleSet exampleSet) throws DataPathOperationException {
		// The second input is whatever the merge path holds when this is called, not when the
		// operator was built.
		return applyOperator(exampleSet, dataToMergeWith.getCurrentExampleSet());
	}

	@Override
	public void updateColumnWidths(Map<String, Integer> columnWidths) {
		// nothing to do
	}

	@Override
	public void logSettings(UsageStatistics settingsType, String transformationLogName) {
		if (usageStatisticsEntries != null) {
			for (UsageStatisticsEntry entry : usageStatisticsEntries) {
				entry.logUsageStatistics(settingsType, transformationLogName);
			}

		}
	}

	// for internal use
	DataPath getDataToMergeWith() {
		return dataToMergeWith;
	}

	/**
	 * Applies the wrapped operator to the example set.
	 * 
	 * @param exampleSet1
	 *            The first input example set
	 * @param exampleSet2
	 *            The second input data set
	 * @return The output example set.
	 * @throws DataPathOperationException
	 *             if the operator cannot be applied during the process run or if no result can be produced
	 */
	private ExampleSet applyOperator(ExampleSet exampleSet1, ExampleSet exampleSet2) throws DataPathOperationException {
		// With no wrapped operator the result is null rather than an exception, so callers must
		// handle null.
		if (operator == null) {
			return null;
		}
		// A clone is run in a throwaway one-operator process, so the wrapped operator is never
		// attached to that process.
		Operator operatorToApply = operator.cloneOperator(null, false);
		com.solrevex.Process process = new com.solrevex.Process();
		process.getRootOperator().getSubprocess(0).addOperator(operatorToApply);
		// Inner source 0 feeds input1 and source 1 feeds input2. This matches the order of the
		// IOContainer below, so swapping either one changes which set reaches which port.
		process.getRootOperator().getSubprocess(0).getInnerSources().getPortByIndex(0)
				.connectTo(operatorToApply.getInputPorts().getPortByName(input1));
		process.getRootOperator().getSubprocess(0).getInnerSources().getPortByIndex(1)
				.connectTo(operatorToApply.getInputPorts().getPortByName(input2));
		// Only the named output is wired to sink 0; any other outputs of the operator are dropped.
		operatorToApply.getOutputPorts().getPortByName(output)
				.connectTo(process.getRootOperator().getSubprocess(0).getInnerSinks().getPortByIndex(0));

		// do not write the data and operator to the XML
		ProcessOriginProcessXMLFilter.setProcessOriginState(process, ProcessOriginProcessXMLFilter.ProcessOriginState.GENERATED_TURBOPREP);

		IOContainer results = null;
		try {
			results = process.run(new IOContainer(exampleSet1, exampleSet2));
		} catch (OperatorException e) {
			// Only the message of the cause is kept; the original exception is not attached.
			throw new DataPathOperationException("Cannot execute " + operator.getName() + ": " + e.getMessage());
		}
		if (results != null) {
			ExampleSet resultSet;
			try {
				// This takes the first ExampleSet found in the results.
				resultSet = results.get(ExampleSet.class);
			} catch (MissingIOObjectException e) {
				throw new DataPathOperationException("No data was produced by " + operator.getName() + ": " + e.getMessage());
			}
			return resultSet;
		} else {
			throw new DataPathOperationException("No results have been produced by " + operator.getName());
		}
	}

	@Override
	public String toString() {
		return getName();
	}

}
