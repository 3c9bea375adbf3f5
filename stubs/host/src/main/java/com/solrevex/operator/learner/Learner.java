/*
 * Stand-in for the absent host program: an operator that builds a model from an example set.
 */
package com.solrevex.operator.learner;

import com.solrevex.example.AttributeWeights;
import com.solrevex.example.ExampleSet;
import com.solrevex.operator.Model;
import com.solrevex.operator.OperatorCapability;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.performance.PerformanceVector;

public interface Learner {

	Model learn(ExampleSet exampleSet) throws OperatorException;

	boolean supportsCapability(OperatorCapability capability);

	boolean shouldEstimatePerformance();

	boolean shouldCalculateWeights();

	PerformanceVector getEstimatedPerformance() throws OperatorException;

	AttributeWeights getWeights(ExampleSet exampleSet) throws OperatorException;

	String getName();
}
