/*
 * Stand-in for the absent host program: a model that rescales numerical attributes; computeValue
 * gives the rescaled value of an attribute's value.
 */
package com.solrevex.operator.preprocessing.normalization;

import com.solrevex.example.Attribute;
import com.solrevex.example.Attributes;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.operator.preprocessing.PreprocessingModel;

public abstract class AbstractNormalizationModel extends PreprocessingModel {

	private static final long serialVersionUID = 1L;

	protected AbstractNormalizationModel(ExampleSet exampleSet) {
		super(exampleSet);
	}

	/** The rescaled value; attributes the model does not rescale keep their value. */
	public abstract double computeValue(Attribute attribute, double value);

	@Override
	protected boolean writesIntoExistingData() {
		return true;
	}

	@Override
	public ExampleSet applyOnData(ExampleSet exampleSet) {
		for (Attribute attribute : exampleSet.getAttributes()) {
			if (attribute.isNumerical()) {
				for (Example example : exampleSet) {
					example.setValue(attribute, computeValue(attribute, example.getValue(attribute)));
				}
			}
		}
		return exampleSet;
	}

	@Override
	public Attributes getTargetAttributes(ExampleSet viewParent) {
		return null;
	}

	@Override
	public double getValue(Attribute targetAttribute, double value) {
		return computeValue(targetAttribute, value);
	}
}
