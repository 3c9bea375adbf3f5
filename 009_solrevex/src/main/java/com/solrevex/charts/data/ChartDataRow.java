package com.solrevex.charts.data;

/**
 * One row of ChartData. Each cell is read by passing its column, as text or as a raw double.
 */
public interface ChartDataRow {

	/**
	 * Returns value in the column as string
	 * 
	 * @param column
	 *            for which to retrieve the value
	 * @return value of cell as string
	 */
	String getValueAsString(ChartDataColumn column);

	/**
	 * Returns raw numerical value of a certain column.
	 * 
	 * @param column to check for
	 * @return raw double value of data point
	 */
	double getValue(ChartDataColumn column);

}
