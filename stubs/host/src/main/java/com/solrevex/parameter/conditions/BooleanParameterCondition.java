/*
 * Stand-in for the absent host program: holds while a boolean parameter has the given value.
 */
package com.solrevex.parameter.conditions;

import com.solrevex.parameter.ParameterHandler;

public class BooleanParameterCondition extends ParameterCondition {

	private final boolean conditionValue;

	public BooleanParameterCondition(ParameterHandler handler, String conditionParameter, boolean becomeMandatory, boolean conditionValue) {
		super(handler, conditionParameter, becomeMandatory);
		this.conditionValue = conditionValue;
	}

	@Override
	public boolean isConditionFulfilled() {
		return Boolean.parseBoolean(getConditionValue()) == conditionValue;
	}
}
