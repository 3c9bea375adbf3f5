/*
 * Colors the bars of a JFreeChart category chart so that every bar in one chosen column gets the
 * highlight color and all others get the normal color, whatever their series row. Column 0 is
 * highlighted by default.
 */
package com.solrevex.extension.modelsimulator.ui;

import com.solrevex.extension.modelsimulator.tools.ChartTools;

import java.awt.Paint;

import org.jfree.chart.renderer.category.BarRenderer;

/**
 * Renders the highlighted column with a different color.
 * 
 */
public class HighlightRenderer extends BarRenderer {

	private static final long serialVersionUID = -7333010553663476828L;

	private int highlightColumn = 0;

	public void setHighlightColumn(int column) {
		this.highlightColumn = column;
	}

	@Override
	public Paint getItemPaint(int row, int column) {
		if (column == highlightColumn) {
			return ChartTools.HIGHLIGHT_COLOR;
		}
		return ChartTools.NORMAL_COLOR;
	}

}
