/*
 * Stand-in for the absent host program: a text parameter.
 */
package com.solrevex.parameter;

public class ParameterTypeString extends ParameterType {

	private String defaultValue;

	public ParameterTypeString(String key, String description) {
		this(key, description, true);
	}

	public ParameterTypeString(String key, String description, boolean optional) {
		this(key, description, optional, false);
	}

	public ParameterTypeString(String key, String description, boolean optional, boolean expert) {
		super(key, description);
		setOptional(optional);
	}

	public ParameterTypeString(String key, String description, String defaultValue) {
		this(key, description, defaultValue, false);
	}

	public ParameterTypeString(String key, String description, String defaultValue, boolean expert) {
		this(key, description, true, expert);
		this.defaultValue = defaultValue;
	}

	@Override
	public Object getDefaultValue() {
		return defaultValue;
	}

	@Override
	public void setDefaultValue(Object value) {
		defaultValue = value == null ? null : value.toString();
	}
}
