/*
 * Keeps a clone of a double array as a numerical column, with NaN as a missing value shown as "?".
 * Other values are formatted through Tools.formatIntegerIfPossible and feed the base class's min,
 * max and mean, while missing rows are only counted.
 */
package com.solrevex.charts.data.impl;

import com.solrevex.charts.data.DataType;
import com.solrevex.tools.Tools;

/**
 * A numerical column over an array of values; NaN stands for a missing value.
 */
public class ChartDataColumnSimpleNumerical extends ChartDataColumnSimple {

	private final double[] values;

	public ChartDataColumnSimpleNumerical(String name, double[] values, boolean special) {
		super(name, special);
		// The clone keeps later writes to the caller's array from changing values after the
		// statistics are cached.
		this.values = values.clone();
	}

	@Override
	public DataType getDataType() {
		return DataType.NUMERICAL;
	}

	@Override
	public int size() {
		return values.length;
	}

	@Override
	public String getValueAsString(int row) {
		return isMissing(row) ? MISSING_VALUE : Tools.formatIntegerIfPossible(values[row]);
	}

	@Override
	public double getValue(int row) {
		return values[row];
	}

	@Override
	protected boolean isMissing(int row) {
		return Double.isNaN(values[row]);
	}
}
