/*
 * Stand-in for the absent host program: a matrix of numbers with named rows and columns, such as
 * a correlation matrix. Its theoretical bounds are NaN where the values have none (for correlations
 * -1 and 1); a matrix of fewer than two columns shows no dependencies and is useless.
 */
package com.solrevex.operator.visualization.dependencies;

import com.solrevex.operator.ResultObjectAdapter;

public class NumericalMatrix extends ResultObjectAdapter {

	private static final long serialVersionUID = 1L;

	private final String[] rowNames;
	private final String[] columnNames;
	private final double[][] values;
	private final double theoreticalMin;
	private final double theoreticalMax;

	public NumericalMatrix(String[] rowNames, String[] columnNames, double[][] values, double theoreticalMin,
			double theoreticalMax) {
		this.rowNames = rowNames.clone();
		this.columnNames = columnNames.clone();
		this.values = values.clone();
		this.theoreticalMin = theoreticalMin;
		this.theoreticalMax = theoreticalMax;
	}

	public int getNumberOfRows() {
		return rowNames.length;
	}

	public int getNumberOfColumns() {
		return columnNames.length;
	}

	public String getRowName(int row) {
		return rowNames[row];
	}

	public String getColumnName(int column) {
		return columnNames[column];
	}

	public double getValue(int row, int column) {
		return values[row][column];
	}

	public double getTheoreticalMin() {
		return theoreticalMin;
	}

	public double getTheoreticalMax() {
		return theoreticalMax;
	}

	public boolean isUseless() {
		return columnNames.length < 2;
	}
}
