/*
 * Stand-in for the absent host program: a boolean parameter.
 */
package com.solrevex.parameter;

public class ParameterTypeBoolean extends ParameterType {

	private boolean defaultValue;

	public ParameterTypeBoolean(String key, String description, boolean defaultValue) {
		this(key, description, defaultValue, false);
	}

	public ParameterTypeBoolean(String key, String description, boolean defaultValue, boolean expert) {
		super(key, description);
		this.defaultValue = defaultValue;
	}

	@Override
	public Object getDefaultValue() {
		return defaultValue;
	}

	@Override
	public void setDefaultValue(Object value) {
		defaultValue = Boolean.parseBoolean(String.valueOf(value));
	}
}
