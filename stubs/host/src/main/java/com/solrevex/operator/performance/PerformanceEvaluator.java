/*
 * Stand-in for the absent host program: measures predictions against the label of the data at
 * "labelled data" and delivers the "performance" and the data ("example set"). A nominal label gets
 * accuracy, classification_error and, for two classes, AUC with its ROC curve (the positive class
 * is the label's second value); a numerical one root_mean_squared_error and
 * relative_error_lenient. The criterion its parameter main_criterion names comes first, as the main one.
 * (The performance_classification and performance_regression operators.)
 */
package com.solrevex.operator.performance;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.solrevex.example.Attribute;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.UserError;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;

public class PerformanceEvaluator extends Operator {

	private final InputPort labelledData = getInputPorts().createPort("labelled data", ExampleSet.class);
	private final OutputPort performanceOutput = getOutputPorts().createPort("performance");
	private final OutputPort exampleSetOutput = getOutputPorts().createPort("example set");

	public PerformanceEvaluator(OperatorDescription description) {
		super(description);
	}

	@Override
	public void doWork() throws OperatorException {
		ExampleSet exampleSet = labelledData.getData(ExampleSet.class);
		Attribute label = exampleSet.getAttributes().getLabel();
		if (label == null || exampleSet.getAttributes().getPredictedLabel() == null) {
			throw new UserError(this, "missing_label_attribute");
		}
		List<MeasuredPerformance> criteria = new ArrayList<>();
		if (label.isNominal()) {
			criteria.add(new MultiClassificationPerformance(MultiClassificationPerformance.ACCURACY));
			criteria.add(new MultiClassificationPerformance(MultiClassificationPerformance.ERROR));
			if (label.getMapping().size() == 2) {
				criteria.add(new AreaUnderCurve());
			}
		} else {
			criteria.add(new RootMeanSquaredError());
			criteria.add(new LenientRelativeError());
		}
		String mainCriterion = getParameter("main_criterion");
		criteria.sort(Comparator.comparing(criterion -> !criterion.getName().equals(mainCriterion)));
		PerformanceVector performance = new PerformanceVector();
		for (MeasuredPerformance criterion : criteria) {
			criterion.startCounting(exampleSet, false);
			for (Example example : exampleSet) {
				criterion.countExample(example);
			}
			performance.addCriterion(criterion);
		}
		performanceOutput.deliver(performance);
		exampleSetOutput.deliver(exampleSet);
	}
}
