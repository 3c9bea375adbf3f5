/*
 * Stand-in for the absent host program: holds while a category parameter has one of the given
 * indices.
 */
package com.solrevex.parameter.conditions;

import com.solrevex.parameter.ParameterHandler;

public class EqualTypeCondition extends ParameterCondition {

	private final String[] options;
	private final int[] types;

	public EqualTypeCondition(ParameterHandler handler, String conditionParameter, String[] options, boolean becomeMandatory, int... types) {
		super(handler, conditionParameter, becomeMandatory);
		this.options = options;
		this.types = types;
	}

	@Override
	public boolean isConditionFulfilled() {
		String value = getConditionValue();
		for (int type : types) {
			if (options[type].equals(value) || String.valueOf(type).equals(value)) {
				return true;
			}
		}
		return false;
	}
}
