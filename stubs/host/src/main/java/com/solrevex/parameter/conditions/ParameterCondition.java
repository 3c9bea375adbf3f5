/*
 * Stand-in for the absent host program: a condition on another parameter's value that decides
 * whether a parameter applies.
 */
package com.solrevex.parameter.conditions;

import com.solrevex.parameter.ParameterHandler;
import com.solrevex.parameter.UndefinedParameterError;

public abstract class ParameterCondition {

	protected final ParameterHandler parameterHandler;
	protected final String conditionParameter;

	public ParameterCondition(ParameterHandler parameterHandler, String conditionParameter, boolean becomeMandatory) {
		this.parameterHandler = parameterHandler;
		this.conditionParameter = conditionParameter;
	}

	public ParameterCondition(ParameterHandler parameterHandler, boolean becomeMandatory) {
		this(parameterHandler, null, becomeMandatory);
	}

	public abstract boolean isConditionFulfilled();

	/** True if the condition holds; a handler-less condition always holds. */
	public boolean dependencyMet() {
		return parameterHandler == null || isConditionFulfilled();
	}

	/** The condition parameter's value, or null if it has none. */
	protected String getConditionValue() {
		try {
			return parameterHandler.getParameter(conditionParameter);
		} catch (UndefinedParameterError e) {
			return null;
		}
	}
}
