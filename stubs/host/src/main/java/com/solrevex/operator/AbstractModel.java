/*
 * Stand-in for the absent host program: the common base of models, keeping the header of their
 * training data.
 */
package com.solrevex.operator;

import com.solrevex.example.ExampleSet;
import com.solrevex.example.set.MappedExampleSet;

public abstract class AbstractModel extends ResultObjectAdapter implements Model {

	private static final long serialVersionUID = 1L;

	private final ExampleSet trainingHeader;

	protected AbstractModel(ExampleSet exampleSet) {
		this.trainingHeader = exampleSet == null ? null : new MappedExampleSet(exampleSet, new int[0]);
	}

	@Override
	public ExampleSet getTrainingHeader() {
		return trainingHeader;
	}

	/** The operator that built the model; the stand-in does not note it, so this is null. */
	public Operator getOperator() {
		return null;
	}
}
