/*
 * Stand-in for the absent host program: holds while a parameter has one of the given values.
 */
package com.solrevex.parameter.conditions;

import com.solrevex.parameter.ParameterHandler;

import java.util.Arrays;

public class EqualStringCondition extends ParameterCondition {

	private final String[] types;

	public EqualStringCondition(ParameterHandler handler, String conditionParameter, boolean becomeMandatory, String... types) {
		super(handler, conditionParameter, becomeMandatory);
		this.types = types;
	}

	@Override
	public boolean isConditionFulfilled() {
		return Arrays.asList(types).contains(getConditionValue());
	}
}
