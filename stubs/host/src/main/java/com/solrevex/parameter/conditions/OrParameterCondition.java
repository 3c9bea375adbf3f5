/*
 * Stand-in for the absent host program: holds while any of the given conditions holds.
 */
package com.solrevex.parameter.conditions;

import com.solrevex.parameter.ParameterHandler;

public class OrParameterCondition extends ParameterCondition {

	private final ParameterCondition[] conditions;

	public OrParameterCondition(ParameterHandler handler, boolean becomeMandatory, ParameterCondition... conditions) {
		super(handler, becomeMandatory);
		this.conditions = conditions;
	}

	@Override
	public boolean isConditionFulfilled() {
		for (ParameterCondition condition : conditions) {
			if (condition.dependencyMet()) {
				return true;
			}
		}
		return false;
	}
}
