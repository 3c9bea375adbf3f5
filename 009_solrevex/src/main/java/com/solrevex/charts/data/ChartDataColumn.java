package com.solrevex.charts.data;

/**
 * One named column of ChartData with a DataType, type checks and its ColumnStatistics.
 */
public interface ChartDataColumn {

	/**
	 * @return DataType of column
	 */
	DataType getDataType();

	/**
	 * @return column name
	 */
	String getName();

	/**
	 * @return true if column is nominal
	 */
	boolean isNominal();

	/**
	 * @return true if column is numerical
	 */
	boolean isNumerical();

	/**
	 * @return true if column is a date or date_time column
	 */
	boolean isDateTime();

	/**
	 * @return true if column has id or label role
	 */
	boolean isSpecial();

	/**
	 * @return column statistics
	 */
	ColumnStatistics getStatistics();

}
