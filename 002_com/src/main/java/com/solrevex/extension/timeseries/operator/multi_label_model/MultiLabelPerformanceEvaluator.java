/*
 * Runs the inner subprocess once per selected label attribute and merges the performance vectors
 * it returns. At the start of a run additionalPrepareArguments empties labelPerformanceMap. Then,
 * for each label, prepareExampleSet delivers the relabelled data to the inner source, and
 * collectIterationResults stores the vector from the inner sink under the label's name. finishRun
 * then walks the map in insertion order, so the output criteria follow the order in which the
 * labels were collected, and passes the input example set through.
 */
package com.solrevex.extension.timeseries.operator.multi_label_model;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.concurrency.operator.process_control.loops.AbstractLoopOperator;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.UserError;
import com.solrevex.operator.performance.PerformanceCriterion;
import com.solrevex.operator.performance.PerformanceVector;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;
import com.solrevex.operator.ports.metadata.AttributeMetaData;
import com.solrevex.operator.ports.metadata.ExampleSetMetaData;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeBoolean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Evaluates the predictions of a multi label model for each of its labels: in each iteration the
 * inner subprocess gets the data with one label attribute as label and its prediction
 * ("prediction_label" role) as prediction, and delivers a performance vector. The output holds the
 * criteria of all labels, each named "criterion (label)".
 */
public class MultiLabelPerformanceEvaluator extends AbstractMultiLabelOperator {

	/** Parameter to take the label attributes from the prediction roles "prediction_label". */
	public static final String PARAMETER_AUTO_DETECT_LABEL_AND_PREDICTION_ATTRIBUTES = "auto_detect_label_and_prediction_attributes";

	protected final OutputPort performanceOutput = getOutputPorts().createPort("performance");
	protected final OutputPort exampleSetOutput = getOutputPorts().createPort("example set");
	protected final InputPort innerPerformanceSink = getSubprocess(0).getInnerSinks().createPort("performance");

	/**
	 * Keyed by label attribute name; putting a name that is already present replaces its vector
	 * but keeps its first position.
	 */
	private Map<String, PerformanceVector> labelPerformanceMap = new LinkedHashMap<>();

	public MultiLabelPerformanceEvaluator(OperatorDescription description) {
		super(description);
	}

	@Override
	protected Set<Attribute> getSelectedLabelAttributes(ExampleSet exampleSet) throws OperatorException {
		// Takes the first element of each triple the helper finds; the LinkedHashSet drops repeats
		// while keeping the helper's order.
		if (getParameterAsBoolean(getAutoDetectParameter())) {
			return MultiLabelHelper.getAllMultiLabelAttributes(this, exampleSet).stream().map(triple -> triple.getFirst())
					.collect(Collectors.toCollection(LinkedHashSet::new));
		}
		return super.getSelectedLabelAttributes(exampleSet);
	}

	@Override
	protected Collection<AttributeMetaData> getSelectedLabelAttributesMetaData(ExampleSetMetaData unmodifiedMetaData) {
		if (getParameterAsBoolean(getAutoDetectParameter())) {
			// Unlike the runtime variant, this drops null entries, so the meta data may list fewer
			// labels than the helper found triples.
			return MultiLabelHelper.getAllMultiLabelAttributeMetaData(unmodifiedMetaData).stream()
					.map(triple -> triple.getFirst()).filter(Objects::nonNull).collect(Collectors.toList());
		}
		return super.getSelectedLabelAttributesMetaData(unmodifiedMetaData);
	}

	@Override
	protected void additionalPrepareArguments(ExampleSet exampleSet, Set<Attribute> selectedLabelAttributes,
			boolean onlyWarn) throws OperatorException {
		// A new map is made for each run, so vectors from an earlier run never reach this run's
		// output.
		labelPerformanceMap = new LinkedHashMap<>();
	}

	/** Sets the label and its prediction before the example set goes to the inner subprocess. */
	@Override
	protected void prepareExampleSet(Attribute att, ExampleSet exampleSet) throws UserError {
		// Each helper returns the example set to use next, so the second call works on the result
		// of the first, and only that result is delivered.
		exampleSet = MultiLabelHelper.setLabel(this, att.getName(), exampleSet);
		exampleSet = MultiLabelHelper.setPrediction(this, att.getName(), exampleSet);
		innerExampleSource.deliver(exampleSet);
	}

	@Override
	protected void collectIterationResults(Attribute att, AbstractMultiLabelOperator operator) throws OperatorException {
		// Reads the sink of the operator passed in, which need not be this instance; the cast
		// assumes it is of this class.
		labelPerformanceMap.put(att.getName(),
				((MultiLabelPerformanceEvaluator) operator).innerPerformanceSink.getData(PerformanceVector.class));
	}

	@Override
	protected void finishRun(AbstractLoopOperator.LoopArguments<Attribute> arguments) throws OperatorException {
		PerformanceVector performance = new PerformanceVector();
		for (Map.Entry<String, PerformanceVector> entry : labelPerformanceMap.entrySet()) {
			// Each criterion is renamed and only its average is kept: an accuracy of 0.9 for label
			// "a" becomes the criterion "accuracy (a)" with value 0.9.
			for (int i = 0; i < entry.getValue().getSize(); i++) {
				PerformanceCriterion criterion = entry.getValue().getCriterion(i);
				performance.addCriterion(new PerformanceCriterion(criterion.getName() + " (" + entry.getKey() + ")",
						criterion.getAverage()));
			}
		}
		performanceOutput.deliver(performance);
		// The example set passed on is the one read from the input port, not any of the relabelled
		// copies.
		exampleSetOutput.deliver(exampleSetInput.getData(ExampleSet.class));
	}

	@Override
	protected List<ParameterType> getParameterTypesBefore() {
		List<ParameterType> types = new ArrayList<>(super.getParameterTypesBefore());
		// Auto detection is on by default, so the label attributes are taken from the prediction
		// roles unless the user switches it off.
		types.add(new ParameterTypeBoolean(getAutoDetectParameter(),
				"If selected, the label attributes are those whose predictions have the role prediction_<label>.", true,
				false));
		return types;
	}

	/** The key of the parameter that turns the auto detection of label and prediction attributes on. */
	protected String getAutoDetectParameter() {
		return PARAMETER_AUTO_DETECT_LABEL_AND_PREDICTION_ATTRIBUTES;
	}

	@Override
	protected String getInnerPortName() {
		return "labelled data";
	}

	@Override
	protected String getInputPortName() {
		return "labelled data";
	}
}
