package com.solrevex.extension.modelsimulator.operator.feature_engineering.optimization;

import com.solrevex.extension.modelsimulator.tools.ChartTools;

import java.awt.Color;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.renderer.xy.XYShapeRenderer;

/**
 * A special renderer that highlights a dot at the given index via a HIGHLIGHT_COLOR and a
 * separate shape.
 *
 */
public class PopulationPlotDotRenderer extends XYShapeRenderer {

	private static final long serialVersionUID = 5615506215568286043L;

	/**
	 * All shapes are centred on the data point: each is offset by half its size, so a 10-pixel dot
	 * spans -5 to 5.
	 */
	public static final Shape SHAPE = new Ellipse2D.Double(-5, -5, 10, 10);
	public static final Shape ORIGINAL_SHAPE = new Rectangle2D.Double(-5, -5, 10, 10);
	public static final Shape BEST_SHAPE = new Ellipse2D.Double(-10, -10, 20, 20);
	public static final Shape BEST_ORIGINAL_SHAPE = new Rectangle2D.Double(-10, -10, 20, 20);

	/**
	 * Every dot color uses alpha 175 of 255, so overlapping dots stay partly visible.
	 */
	public static final Color ORIGINAL_DOT_COLOR = new Color(ChartTools.NORMAL_LIGHT_COLOR.getRed(),
			ChartTools.NORMAL_LIGHT_COLOR.getGreen(), ChartTools.NORMAL_LIGHT_COLOR.getBlue(), 175);
	public static final Color DOT_COLOR = new Color(ChartTools.NORMAL_COLOR.getRed(), ChartTools.NORMAL_COLOR.getGreen(),
			ChartTools.NORMAL_COLOR.getBlue(), 175);
	public static final Color SELECTED_DOT_COLOR = new Color(ChartTools.HIGHLIGHT_COLOR.getRed(),
			ChartTools.HIGHLIGHT_COLOR.getGreen(), ChartTools.HIGHLIGHT_COLOR.getBlue(), 175);

	/**
	 * -1 marks no dot, because dataset item indices are never negative. The indices apply to every
	 * series, since series is ignored below.
	 */
	private int selectedIndex = -1;
	private int bestIndex = -1;
	private int originalIndex = -1;

	public PopulationPlotDotRenderer() {
		super();

		this.setDrawOutlines(true);
		this.setBaseOutlinePaint(ChartTools.NEUTRAL_COLOR);
	}

	/**
	 * Sets the selected index, i.e. the dot corresponding to this index will be rendered in a
	 * separate color.
	 *
	 * @param selectedIndex
	 *            the index to be marked
	 */
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	/**
	 * Sets the index of the best individual.
	 *
	 * @param bestIndex
	 *            the index of the best individual
	 */
	public void setBestIndex(int bestIndex) {
		this.bestIndex = bestIndex;
	}

	/**
	 * Sets the index of the original individual.
	 *
	 * @param originalIndex
	 *            the index of the original individual
	 */
	public void setOriginalIndex(int originalIndex) {
		this.originalIndex = originalIndex;
	}

	@Override
	public Paint getItemPaint(int series, int item) {
		// Selection takes precedence over original for the color. Paint and shape are chosen
		// separately, so a selected original dot is highlighted but still keeps its square shape.
		if (item == selectedIndex) {
			return SELECTED_DOT_COLOR;
		} else if (item == originalIndex) {
			return ORIGINAL_DOT_COLOR;
		} else {
			return DOT_COLOR;
		}
	}

	@Override
	public Shape getItemShape(int series, int item) {
		// Being best doubles the size (20 instead of 10 pixels), and being original turns the
		// circle into a square. A dot that is both is a large square.
		if (item == bestIndex) {
			if (item == originalIndex) {
				return BEST_ORIGINAL_SHAPE;
			} else {
				return BEST_SHAPE;
			}
		} else {
			if (item == originalIndex) {
				return ORIGINAL_SHAPE;
			} else {
				return SHAPE;
			}
		}
	}

}
