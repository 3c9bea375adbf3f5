/*
 * Stand-in for the absent host program: one named measure of a model's performance.
 */
package com.solrevex.operator.performance;

import java.io.Serializable;

public class PerformanceCriterion implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final double average;

	public PerformanceCriterion(String name, double average) {
		this.name = name;
		this.average = average;
	}

	/** For criteria that compute their value (see getAverage). */
	protected PerformanceCriterion(String name) {
		this(name, Double.NaN);
	}

	public String getName() {
		return name;
	}

	/** The measured value. */
	public double getAverage() {
		return average;
	}

	/** The value averaged over classes or folds; the stand-in measures once, so this is getAverage. */
	public double getMakroAverage() {
		return getAverage();
	}

	/** The deviation over folds; NaN, as the stand-in measures once. */
	public double getMakroStandardDeviation() {
		return Double.NaN;
	}

	/** Bigger is better: the value itself, or its negative for errors. */
	public double getFitness() {
		return getAverage();
	}

	/** Whether the value is shown as a percentage. */
	public boolean formatPercent() {
		return false;
	}

	@Override
	public String toString() {
		return name + ": " + getAverage();
	}
}
