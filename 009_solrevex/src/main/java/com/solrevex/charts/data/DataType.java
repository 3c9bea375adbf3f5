package com.solrevex.charts.data;

/**
 * Represents three generally acting in different manner data types
 */
public enum DataType {

	/**
	 * Column containing discrete or continuous numbers
	 */
	NUMERICAL,
	/**
	 * Column containing discrete unique strings
	 */
	NOMINAL,
	/**
	 * Column containing date and time values
	 */
	DATE_TIME,

}
