/*
 * Stand-in for the absent host program: checks of example sets.
 */
package com.solrevex.example;

import com.solrevex.operator.UserError;

public final class Tools {

	private Tools() {}

	/**
	 * @throws UserError
	 *             if the example set has no label or a label that is not nominal
	 */
	public static void hasNominalLabels(ExampleSet exampleSet, String operatorName) throws UserError {
		Attribute label = exampleSet.getAttributes().getLabel();
		if (label == null) {
			throw new UserError(null, 105, operatorName);
		}
		if (!label.isNominal()) {
			throw new UserError(null, 101, operatorName, label.getName());
		}
	}
}
