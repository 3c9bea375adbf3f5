/*
 * Stand-in for the absent host program: a model that a learner built; applied to data it adds its
 * predictions.
 */
package com.solrevex.operator;

import com.solrevex.example.ExampleSet;

public interface Model extends ResultObject {

	/** The data with the model's results added; the given example set stays as it is. */
	ExampleSet apply(ExampleSet testSet) throws OperatorException;

	/** The attributes and roles of the data the model was built from, without rows. */
	ExampleSet getTrainingHeader();
}
