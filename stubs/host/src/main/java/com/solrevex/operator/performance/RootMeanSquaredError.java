/*
 * Stand-in for the absent host program: the root of the mean squared difference of label and
 * prediction.
 */
package com.solrevex.operator.performance;

import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;

public class RootMeanSquaredError extends MeasuredPerformance {

	private static final long serialVersionUID = 1L;

	private double sum;
	private int count;

	public RootMeanSquaredError() {
		super("root_mean_squared_error");
	}

	@Override
	public void startCounting(ExampleSet exampleSet, boolean useExampleWeights) {
		sum = 0;
		count = 0;
	}

	@Override
	public void countExample(Example example) {
		double difference = example.getLabel() - example.getPredictedLabel();
		sum += difference * difference;
		count++;
	}

	@Override
	public double getAverage() {
		return count == 0 ? Double.NaN : Math.sqrt(sum / count);
	}

	@Override
	public double getFitness() {
		return -getAverage();
	}
}
