/*
 * Stand-in for the absent host program: a long parameter with a range.
 */
package com.solrevex.parameter;

public class ParameterTypeLong extends ParameterTypeNumber {

	private final long min;
	private final long max;

	public ParameterTypeLong(String key, String description, long min, long max) {
		this(key, description, min, max, false);
	}

	public ParameterTypeLong(String key, String description, long min, long max, boolean expert) {
		super(key, description, expert);
		this.min = min;
		this.max = max;
	}

	public ParameterTypeLong(String key, String description, long min, long max, long defaultValue) {
		this(key, description, min, max, defaultValue, false);
	}

	public ParameterTypeLong(String key, String description, long min, long max, long defaultValue, boolean expert) {
		this(key, description, min, max, expert);
		setDefaultValue(defaultValue);
	}

	@Override
	public double getMinValue() {
		return min;
	}

	@Override
	public double getMaxValue() {
		return max;
	}

	@Override
	protected Number parse(String value) {
		return Long.valueOf(value.trim());
	}
}
