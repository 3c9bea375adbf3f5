/*
 * Stand-in for the absent host program: a real parameter with a range.
 */
package com.solrevex.parameter;

public class ParameterTypeDouble extends ParameterTypeNumber {

	private final double min;
	private final double max;

	public ParameterTypeDouble(String key, String description, double min, double max, boolean expert) {
		super(key, description, expert);
		this.min = min;
		this.max = max;
	}

	public ParameterTypeDouble(String key, String description, double min, double max, double defaultValue) {
		this(key, description, min, max, defaultValue, false);
	}

	public ParameterTypeDouble(String key, String description, double min, double max, double defaultValue, boolean expert) {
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
		return Double.valueOf(value.trim());
	}
}
