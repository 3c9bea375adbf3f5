/*
 * Stand-in for the absent host program: a mandatory parameter has no value (or an unreadable one).
 */
package com.solrevex.parameter;

import com.solrevex.operator.Operator;
import com.solrevex.operator.UserError;

public class UndefinedParameterError extends UserError {

	private static final long serialVersionUID = 1L;

	private final String key;

	public UndefinedParameterError(String key, Operator operator) {
		super(operator, "undefined_parameter", key);
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
