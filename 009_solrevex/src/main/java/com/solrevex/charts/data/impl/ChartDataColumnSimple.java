package com.solrevex.charts.data.impl;

import com.solrevex.charts.data.ChartDataColumn;
import com.solrevex.charts.data.ColumnStatistics;
import com.solrevex.charts.data.DataType;

import java.util.HashSet;
import java.util.Set;

/**
 * A column of {@link AbstractChartDataSimple} that holds its values itself. Its statistics are
 * computed from those values on first use.
 */
public abstract class ChartDataColumnSimple implements ChartDataColumn, ColumnStatistics {

	/** The text of a missing value. */
	protected static final String MISSING_VALUE = "?";

	private final String name;
	private final boolean special;

	private int missingCount = -1;
	private int distinctCount;
	private double min = Double.NaN;
	private double max = Double.NaN;
	private double mean = Double.NaN;

	protected ChartDataColumnSimple(String name, boolean special) {
		this.name = name;
		this.special = special;
	}

	/**
	 * @return number of values
	 */
	public abstract int size();

	/**
	 * @param row
	 *            row index
	 * @return the value of the row as text, "?" if missing
	 */
	public abstract String getValueAsString(int row);

	/**
	 * @param row
	 *            row index
	 * @return the raw value of the row, NaN if missing or not numerical
	 */
	public abstract double getValue(int row);

	/**
	 * @param row
	 *            row index
	 * @return true if the value of the row is missing
	 */
	protected abstract boolean isMissing(int row);

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean isNominal() {
		return getDataType() == DataType.NOMINAL;
	}

	@Override
	public boolean isNumerical() {
		return getDataType() == DataType.NUMERICAL;
	}

	@Override
	public boolean isDateTime() {
		return getDataType() == DataType.DATE_TIME;
	}

	@Override
	public boolean isSpecial() {
		return special;
	}

	@Override
	public ColumnStatistics getStatistics() {
		return this;
	}

	private synchronized void computeStatistics() {
		if (missingCount >= 0) {
			return;
		}
		int missing = 0;
		int count = 0;
		double sum = 0;
		Set<String> distinct = new HashSet<>();
		for (int row = 0; row < size(); row++) {
			if (isMissing(row)) {
				missing++;
				continue;
			}
			distinct.add(getValueAsString(row));
			double value = getValue(row);
			if (!Double.isNaN(value)) {
				min = count == 0 ? value : Math.min(min, value);
				max = count == 0 ? value : Math.max(max, value);
				sum += value;
				count++;
			}
		}
		mean = count == 0 ? Double.NaN : sum / count;
		distinctCount = distinct.size();
		missingCount = missing;
	}

	@Override
	public int getMissingCount() {
		computeStatistics();
		return missingCount;
	}

	@Override
	public int getDistinctNominalValueCount() {
		computeStatistics();
		return distinctCount;
	}

	@Override
	public boolean distinctNominalCountNotAbove(int value) {
		return getDistinctNominalValueCount() <= value;
	}

	@Override
	public double getMinValue() {
		computeStatistics();
		return min;
	}

	@Override
	public double getMaxValue() {
		computeStatistics();
		return max;
	}

	@Override
	public double getMeanValue() {
		computeStatistics();
		return mean;
	}
}
