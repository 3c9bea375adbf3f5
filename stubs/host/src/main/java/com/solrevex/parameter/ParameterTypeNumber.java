/*
 * Stand-in for the absent host program: a numerical parameter; without a default it is mandatory.
 * The stand-in keeps no range: nothing reads it.
 */
package com.solrevex.parameter;

public abstract class ParameterTypeNumber extends ParameterType {

	private Number defaultValue;

	public ParameterTypeNumber(String key, String description, boolean expert) {
		super(key, description);
		setOptional(false);
	}

	/** The number of the string form. */
	protected abstract Number parse(String value);

	@Override
	public Object getDefaultValue() {
		return defaultValue;
	}

	/** A default makes the parameter optional. */
	@Override
	public void setDefaultValue(Object value) {
		defaultValue = value == null ? null : parse(value.toString());
		setOptional(defaultValue != null);
	}
}
