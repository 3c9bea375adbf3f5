/*
 * Stand-in for the absent host program: an integer parameter with a range.
 */
package com.solrevex.parameter;

public class ParameterTypeInt extends ParameterTypeNumber {

	private final int min;
	private final int max;

	public ParameterTypeInt(String key, String description, int min, int max) {
		this(key, description, min, max, false);
	}

	public ParameterTypeInt(String key, String description, int min, int max, boolean expert) {
		super(key, description, expert);
		this.min = min;
		this.max = max;
	}

	public ParameterTypeInt(String key, String description, int min, int max, int defaultValue) {
		this(key, description, min, max, defaultValue, false);
	}

	public ParameterTypeInt(String key, String description, int min, int max, int defaultValue, boolean expert) {
		this(key, description, min, max, expert);
		setDefaultValue(defaultValue);
	}

	public int getMinValueInt() {
		return min;
	}

	public int getMaxValueInt() {
		return max;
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
		return Integer.valueOf(value.trim());
	}
}
