package com.solrevex.net;

import java.util.Objects;

/**
 * A parameter of an operator: the key of the operator and the key of its parameter. Used as key of
 * the downloaded parameter statistics.
 */
public final class OperatorParameter {

	private final String operatorKey;
	private final String parameterKey;

	public OperatorParameter(String operatorKey, String parameterKey) {
		this.operatorKey = operatorKey;
		this.parameterKey = parameterKey;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof OperatorParameter)) {
			return false;
		}
		OperatorParameter parameter = (OperatorParameter) other;
		return Objects.equals(operatorKey, parameter.operatorKey) && Objects.equals(parameterKey, parameter.parameterKey);
	}

	@Override
	public int hashCode() {
		return Objects.hash(operatorKey, parameterKey);
	}
}
