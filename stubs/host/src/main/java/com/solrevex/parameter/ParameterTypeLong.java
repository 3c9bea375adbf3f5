/*
 * Stand-in for the absent host program: a long parameter.
 */
package com.solrevex.parameter;

public class ParameterTypeLong extends ParameterTypeNumber {

	public ParameterTypeLong(String key, String description, long min, long max) {
		this(key, description, min, max, false);
	}

	public ParameterTypeLong(String key, String description, long min, long max, boolean expert) {
		super(key, description, expert);
	}

	public ParameterTypeLong(String key, String description, long min, long max, long defaultValue) {
		this(key, description, min, max, defaultValue, false);
	}

	public ParameterTypeLong(String key, String description, long min, long max, long defaultValue, boolean expert) {
		this(key, description, min, max, expert);
		setDefaultValue(defaultValue);
	}

	@Override
	protected Number parse(String value) {
		return Long.valueOf(value.trim());
	}
}
