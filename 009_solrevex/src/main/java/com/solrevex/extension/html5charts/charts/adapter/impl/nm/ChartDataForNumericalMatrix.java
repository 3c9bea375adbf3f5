package com.solrevex.extension.html5charts.charts.adapter.impl.nm;

import com.solrevex.charts.data.impl.AbstractChartDataSimple;
import com.solrevex.charts.data.impl.ChartDataColumnSimple;
import com.solrevex.charts.data.impl.ChartDataColumnSimpleNominal;
import com.solrevex.charts.data.impl.ChartDataColumnSimpleNumerical;
import com.solrevex.operator.visualization.dependencies.NumericalMatrix;
import com.solrevex.tools.I18N;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapts a {@link NumericalMatrix} to be used as data source for charts: a nominal column with the
 * matrix's column names, and per matrix row a numerical column of its values, named as the row.
 */
public class ChartDataForNumericalMatrix extends AbstractChartDataSimple {

	/**
	 * @param matrix
	 *            the matrix to adapt
	 */
	public ChartDataForNumericalMatrix(NumericalMatrix matrix) {
		super(initAdapter(matrix), null, null, matrix.getName(), matrix.getSource());
	}

	private static List<ChartDataColumnSimple> initAdapter(NumericalMatrix matrix) {
		if (matrix == null) {
			throw new IllegalArgumentException("matrix must not be null!");
		}
		List<ChartDataColumnSimple> columns = new ArrayList<>();
		List<String> attributes = new ArrayList<>();
		for (int column = 0; column < matrix.getNumberOfColumns(); column++) {
			attributes.add(matrix.getColumnName(column));
		}
		columns.add(new ChartDataColumnSimpleNominal(
				I18N.getGUILabel("persistent_charts.adapter.numerical_matrix.column.attributes.label"), attributes, false));
		for (int row = 0; row < matrix.getNumberOfRows(); row++) {
			double[] values = new double[matrix.getNumberOfColumns()];
			for (int column = 0; column < values.length; column++) {
				values[column] = matrix.getValue(row, column);
			}
			columns.add(new ChartDataColumnSimpleNumerical(matrix.getRowName(row), values, false));
		}
		return columns;
	}
}
