/*
 * Stand-in for the absent host program: holds while a category parameter has none of the given
 * indices.
 */
package com.solrevex.parameter.conditions;

import com.solrevex.parameter.ParameterHandler;

public class NonEqualTypeCondition extends EqualTypeCondition {

	public NonEqualTypeCondition(ParameterHandler handler, String conditionParameter, String[] options, boolean becomeMandatory, int... types) {
		super(handler, conditionParameter, options, becomeMandatory, types);
	}

	@Override
	public boolean isConditionFulfilled() {
		return !super.isConditionFulfilled();
	}
}
