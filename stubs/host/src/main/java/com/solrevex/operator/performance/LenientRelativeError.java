/*
 * Stand-in for the absent host program: the mean relative error, each difference of label and
 * prediction divided by the larger of their absolute values (0 where both are 0).
 */
package com.solrevex.operator.performance;

import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;

public class LenientRelativeError extends MeasuredPerformance {

	private static final long serialVersionUID = 1L;

	private double sum;
	private int count;

	public LenientRelativeError() {
		super("relative_error_lenient");
	}

	@Override
	public void startCounting(ExampleSet exampleSet, boolean useExampleWeights) {
		sum = 0;
		count = 0;
	}

	@Override
	public void countExample(Example example) {
		double label = example.getLabel();
		double prediction = example.getPredictedLabel();
		double divisor = Math.max(Math.abs(label), Math.abs(prediction));
		sum += divisor == 0 ? 0 : Math.abs(label - prediction) / divisor;
		count++;
	}

	@Override
	public double getAverage() {
		return count == 0 ? Double.NaN : sum / count;
	}

	@Override
	public boolean formatPercent() {
		return true;
	}

	@Override
	public double getFitness() {
		return -getAverage();
	}
}
