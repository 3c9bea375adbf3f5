/*
 * Stand-in for the absent host program: a performance criterion counted example by example.
 */
package com.solrevex.operator.performance;

import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.operator.OperatorException;

public abstract class MeasuredPerformance extends PerformanceCriterion {

	private static final long serialVersionUID = 1L;

	protected MeasuredPerformance(String name) {
		super(name);
	}

	/** Starts a new count for the example set (example weights are not kept by the stand-in). */
	public abstract void startCounting(ExampleSet exampleSet, boolean useExampleWeights) throws OperatorException;

	public abstract void countExample(Example example);
}
