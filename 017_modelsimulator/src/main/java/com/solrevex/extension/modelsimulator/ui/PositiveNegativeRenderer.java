package com.solrevex.extension.modelsimulator.ui;

import com.solrevex.extension.modelsimulator.tools.ChartTools;

import java.awt.Paint;

import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.data.category.CategoryDataset;

/**
 * A BarRenderer that distinguishes between values higher than 0 and values lower than 0
 *
 */
public class PositiveNegativeRenderer extends BarRenderer {

	private static final long serialVersionUID = -6403418653355682038L;

	/**
	 * determines the color of a bar to be drawn based on the value it represents
	 *
	 */
	@Override
	public Paint getItemPaint(int row, int column) {
		// Reads the plot's primary dataset.
		CategoryDataset chartData = getPlot().getDataset();
		String rowKey = (String)chartData.getRowKey(row);
		String colKey = (String)chartData.getColumnKey(column);
		double value = chartData.getValue(rowKey, colKey).doubleValue();

		if (value < 0) {
			return ChartTools.NEGATIVE_COLOR;
		} else {
			return ChartTools.POSITIVE_COLOR;
		}
	}


}
