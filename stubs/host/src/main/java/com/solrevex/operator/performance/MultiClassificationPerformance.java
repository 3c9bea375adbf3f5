/*
 * Stand-in for the absent host program: accuracy (type 0) or classification error (type 1) of
 * nominal predictions, with the confusion matrix counter[true class][predicted class] over the
 * values of label and prediction.
 */
package com.solrevex.operator.performance;

import java.util.ArrayList;
import java.util.List;

import com.solrevex.example.Attribute;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.UserError;

/**
 * Computes accuracy or classification error from a confusion matrix of true against predicted
 * class. The useExampleWeights argument is ignored, so every example counts once, unlike the host
 * program's criterion, which can weight examples.
 */
public class MultiClassificationPerformance extends MeasuredPerformance {

	private static final long serialVersionUID = 1L;

	public static final int ACCURACY = 0;
	public static final int ERROR = 1;
	public static final String[] NAMES = { "accuracy", "classification_error" };

	private final int type;
	private String[] classNames = new String[0];
	private double[][] counter = new double[0][0];
	private transient Attribute label;
	private transient Attribute predictedLabel;

	public MultiClassificationPerformance(int type) {
		super(NAMES[type]);
		this.type = type;
	}

	@Override
	public void startCounting(ExampleSet exampleSet, boolean useExampleWeights) throws OperatorException {
		label = exampleSet.getAttributes().getLabel();
		predictedLabel = exampleSet.getAttributes().getPredictedLabel();
		if (label == null || predictedLabel == null || !label.isNominal() || !predictedLabel.isNominal()) {
			throw new UserError(null, "nominal_label_and_prediction_needed");
		}
		List<String> names = new ArrayList<>(label.getMapping().getValues());
		for (String value : predictedLabel.getMapping().getValues()) {
			if (!names.contains(value)) {
				names.add(value);
			}
		}
		classNames = names.toArray(new String[0]);
		counter = new double[classNames.length][classNames.length];
	}

	@Override
	public void countExample(Example example) {
		double actual = example.getValue(label);
		double predicted = example.getValue(predictedLabel);
		if (Double.isNaN(actual) || Double.isNaN(predicted)) {
			return;
		}
		List<String> names = java.util.Arrays.asList(classNames);
		counter[names.indexOf(label.getMapping().mapIndex((int) actual))][names.indexOf(predictedLabel.getMapping()
				.mapIndex((int) predicted))]++;
	}

	public String[] getClassNames() {
		return classNames;
	}

	public double[][] getCounter() {
		return counter;
	}

	@Override
	public double getAverage() {
		double correct = 0;
		double total = 0;
		for (int i = 0; i < counter.length; i++) {
			for (int j = 0; j < counter.length; j++) {
				total += counter[i][j];
				correct += i == j ? counter[i][j] : 0;
			}
		}
		if (total == 0) {
			return Double.NaN;
		}
		return type == ACCURACY ? correct / total : 1 - correct / total;
	}

	@Override
	public boolean formatPercent() {
		return true;
	}

	@Override
	public double getFitness() {
		return type == ACCURACY ? getAverage() : -getAverage();
	}
}
