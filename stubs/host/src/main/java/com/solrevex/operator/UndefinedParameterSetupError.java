/*
 * Stand-in for the absent host program: the set-up error for a mandatory parameter without value.
 */
package com.solrevex.operator;

public class UndefinedParameterSetupError extends SimpleProcessSetupError {

	public UndefinedParameterSetupError(Operator operator, String key) {
		super(Severity.ERROR, operator.getPortOwner(), "undefined_parameter", key);
	}
}
