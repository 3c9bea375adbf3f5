/*
 * Stand-in for the absent host program: the outcome of validating a connection part: success,
 * failure with messages per parameter, or nothing to say (null state).
 */
package com.solrevex.connection.util;

import java.util.Collections;
import java.util.Map;

public final class ValidationResult {

	public enum State {
		SUCCESS, FAILURE, NULL
	}

	private final State state;
	private final String messageKey;
	private final Map<String, String> parameterErrors;

	private ValidationResult(State state, String messageKey, Map<String, String> parameterErrors) {
		this.state = state;
		this.messageKey = messageKey;
		this.parameterErrors = parameterErrors;
	}

	public static ValidationResult success(String messageKey) {
		return new ValidationResult(State.SUCCESS, messageKey, Collections.emptyMap());
	}

	public static ValidationResult failure(String messageKey, Map<String, String> parameterErrors) {
		return new ValidationResult(State.FAILURE, messageKey, parameterErrors);
	}

	public static ValidationResult nullable() {
		return new ValidationResult(State.NULL, null, Collections.emptyMap());
	}

	public State getState() {
		return state;
	}

	public String getMessageKey() {
		return messageKey;
	}

	public Map<String, String> getParameterErrors() {
		return parameterErrors;
	}
}
