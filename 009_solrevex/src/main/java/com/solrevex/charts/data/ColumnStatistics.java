package com.solrevex.charts.data;

/**
 * Statistical information characterizing one {@link ChartDataColumn}.
 */
public interface ColumnStatistics {

	/**
	 * @return number of missing values
	 */
	int getMissingCount();

	/**
	 * @return number of distinct nominal values
	 */
	int getDistinctNominalValueCount();

	/**
	 * Checks whether the column has at most the given number of distinct nominal values. May stop
	 * reading as soon as the answer is known.
	 *
	 * @param value
	 *            the upper bound
	 * @return true if the distinct count is not above the value
	 */
	boolean distinctNominalCountNotAbove(int value);

	/**
	 * @return smallest numerical value
	 */
	double getMinValue();

	/**
	 * @return largest numerical value
	 */
	double getMaxValue();

	/**
	 * @return mean of the numerical values
	 */
	double getMeanValue();

}
