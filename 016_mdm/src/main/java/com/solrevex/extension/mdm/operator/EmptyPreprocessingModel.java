/*
 * A preprocessing model that changes nothing: applyOnData returns the same example set, no view is
 * created, getTargetAttributes returns null, and getValue returns 0.0 for any attribute and input
 * value.
 */
package com.solrevex.extension.mdm.operator;

import com.solrevex.example.Attribute;
import com.solrevex.example.Attributes;
import com.solrevex.example.ExampleSet;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.preprocessing.PreprocessingModel;

/**
 * This is a {@link PreprocessingModel} that does NOT change the given example set.
 */
public class EmptyPreprocessingModel extends PreprocessingModel {

	private static final long serialVersionUID = 5748005559942766711L;

	public EmptyPreprocessingModel(ExampleSet headerSet) {
		super(headerSet);
	}

	@Override
	public ExampleSet applyOnData(ExampleSet exampleSet) throws OperatorException {
		return exampleSet;
	}

	@Override
	public Attributes getTargetAttributes(ExampleSet viewParent) {
		return null;
	}

	@Override
	public double getValue(Attribute targetAttribute, double value) {
		return 0.0;
	}

	@Override
	protected boolean isCreateView() {
		return false;
	}

}
