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

	public String getName() {
		return name;
	}

	/** The measured value. */
	public double getAverage() {
		return average;
	}

	@Override
	public String toString() {
		return name + ": " + average;
	}
}
