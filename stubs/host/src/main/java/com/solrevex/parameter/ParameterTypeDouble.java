/*
 * Stand-in for the absent host program: a real parameter.
 */
package com.solrevex.parameter;

public class ParameterTypeDouble extends ParameterTypeNumber {

	public ParameterTypeDouble(String key, String description, double min, double max, boolean expert) {
		super(key, description, expert);
	}

	public ParameterTypeDouble(String key, String description, double min, double max, double defaultValue) {
		this(key, description, min, max, defaultValue, false);
	}

	public ParameterTypeDouble(String key, String description, double min, double max, double defaultValue, boolean expert) {
		this(key, description, min, max, expert);
		setDefaultValue(defaultValue);
	}

	@Override
	protected Number parse(String value) {
		return Double.valueOf(value.trim());
	}
}
