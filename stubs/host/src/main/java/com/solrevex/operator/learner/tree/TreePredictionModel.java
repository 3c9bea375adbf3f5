/*
 * Stand-in for the absent host program: a decision tree of a random forest; the tree learners are
 * not rebuilt.
 */
package com.solrevex.operator.learner.tree;

import com.solrevex.example.ExampleSet;
import com.solrevex.operator.learner.PredictionModel;

public abstract class TreePredictionModel extends PredictionModel {

	private static final long serialVersionUID = 1L;

	protected TreePredictionModel(ExampleSet trainingExampleSet) {
		super(trainingExampleSet);
	}
}
