package com.solrevex.charts.data;

import java.util.List;

/**
 * Tabular data that can be visualized by charts, accessed via columns and rows.
 */
public interface ChartData {

	/**
	 * @return user defined ChartData name.
	 */
	String getName();

	/**
	 * @return name of data source
	 */
	String getSource();

	/**
	 * @return number of rows
	 */
	int size();

	/**
	 * @return all ChartData columns in original order
	 */
	List<ChartDataColumn> getAllColumns();

	/**
	 * @return column representing SolreVex's id column.
	 */
	ChartDataColumn getIDColumn();

	/**
	 * @return column representing SolreVex's label column
	 */
	ChartDataColumn getLabelColumn();

	/**
	 * Returns a ChartDataColumn with name given by parameter. Or null if an column with this name does not exist.
	 * 
	 * @param columnName
	 *            name of the column
	 * @return column or null
	 */
	ChartDataColumn getColumn(String columnName);

	/**
	 * Provides access to a ChartDataRow with given index.
	 * 
	 * @param i
	 *            index of ChartDataRow
	 * @return ChartDataRow with given index
	 */
	ChartDataRow getRow(int i);




}
