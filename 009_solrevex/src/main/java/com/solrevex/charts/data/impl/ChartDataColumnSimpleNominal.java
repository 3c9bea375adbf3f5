/*
 * Keeps its own copy of a list of texts as a nominal column, with a null entry as a missing value
 * shown as "?". Every value reads as NaN, so the base class's statistics count distinct texts and
 * missing entries but leave min, max and mean at NaN.
 */
package com.solrevex.charts.data.impl;

import com.solrevex.charts.data.DataType;

import java.util.ArrayList;
import java.util.List;

/**
 * A nominal column over a list of texts; null stands for a missing value.
 */
public class ChartDataColumnSimpleNominal extends ChartDataColumnSimple {

	private final List<String> values;

	public ChartDataColumnSimpleNominal(String name, List<String> values, boolean special) {
		super(name, special);
		// The copy keeps later changes to the caller's list from changing values after the
		// statistics are cached.
		this.values = new ArrayList<>(values);
	}

	@Override
	public DataType getDataType() {
		return DataType.NOMINAL;
	}

	@Override
	public int size() {
		return values.size();
	}

	@Override
	public String getValueAsString(int row) {
		String value = values.get(row);
		return value != null ? value : MISSING_VALUE;
	}

	@Override
	public double getValue(int row) {
		return Double.NaN;
	}

	@Override
	protected boolean isMissing(int row) {
		return values.get(row) == null;
	}
}
