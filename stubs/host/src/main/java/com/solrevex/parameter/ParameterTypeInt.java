/*
 * Stand-in for the absent host program: an integer parameter.
 */
package com.solrevex.parameter;

public class ParameterTypeInt extends ParameterTypeNumber {

	public ParameterTypeInt(String key, String description, int min, int max) {
		this(key, description, min, max, false);
	}

	public ParameterTypeInt(String key, String description, int min, int max, boolean expert) {
		super(key, description, expert);
	}

	public ParameterTypeInt(String key, String description, int min, int max, int defaultValue) {
		this(key, description, min, max, defaultValue, false);
	}

	public ParameterTypeInt(String key, String description, int min, int max, int defaultValue, boolean expert) {
		this(key, description, min, max, expert);
		setDefaultValue(defaultValue);
	}

	@Override
	protected Number parse(String value) {
		return Integer.valueOf(value.trim());
	}
}
