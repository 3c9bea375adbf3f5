/*
 * Stand-in for the absent host program: a model that changes the attributes of data instead of
 * predicting. apply works on a copy when the model writes into existing data (else on a view), so
 * the given example set stays as it is.
 */
package com.solrevex.operator.preprocessing;

import com.solrevex.example.Attribute;
import com.solrevex.example.Attributes;
import com.solrevex.example.ExampleSet;
import com.solrevex.operator.AbstractModel;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorException;

public abstract class PreprocessingModel extends AbstractModel {

	private static final long serialVersionUID = 1L;

	private transient Operator operator;

	protected PreprocessingModel(ExampleSet exampleSet) {
		super(exampleSet);
	}

	/** Changes the example set (a copy or view of the data) and returns the result. */
	public abstract ExampleSet applyOnData(ExampleSet exampleSet) throws OperatorException;

	/** The attributes of a view the model would create on the parent; used with isCreateView. */
	public abstract Attributes getTargetAttributes(ExampleSet viewParent);

	/** The changed value of a view attribute; used with isCreateView. */
	public abstract double getValue(Attribute targetAttribute, double value);

	protected boolean isCreateView() {
		return false;
	}

	protected boolean writesIntoExistingData() {
		return false;
	}

	public boolean isSupportingAttributeRoles() {
		return false;
	}

	@Override
	public ExampleSet apply(ExampleSet testSet) throws OperatorException {
		ExampleSet data = writesIntoExistingData() ? MaterializeDataInMemory.materializeExampleSet(testSet) : testSet.clone();
		return applyOnData(data);
	}

	/** The operator that applies the model now, for progress; null when none. */
	@Override
	public Operator getOperator() {
		return operator;
	}

	public void setOperator(Operator operator) {
		this.operator = operator;
	}

	/** Whether applying the model shows its progress; the stand-in shows none. */
	public boolean getShowProgress() {
		return false;
	}
}
