package com.solrevex.extension.modelsimulator.ui;

import com.solrevex.extension.modelsimulator.tools.ChartTools;

import java.awt.Color;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;

import org.jfree.chart.renderer.xy.XYShapeRenderer;

/**
 * This is a scatter plot renderer that draws every sample as a dot in one color, which may be transparent
 *
 */
public class TransparentScatterPlotDotRenderer extends XYShapeRenderer  {

	private static final long serialVersionUID = -2720720326073475769L;
	private Shape shape;
	private Color color;

	/**
	 * the renderer for drawing dots in the scatter plot. Dots are easily obscured, but by setting an alpha value, it allows to create a stronger sensation of density
	 *
	 * @param color the color of the scatter dots, this can contain an alpha value
	 */
	public TransparentScatterPlotDotRenderer(final Color color) {

		super();
		// An 8-pixel circle spanning -4 to 4, so it is centered on the data point.
		this.shape = new Ellipse2D.Double(-4, -4, 8, 8);
		this.color = color;
		setDrawOutlines(true);
		// Outlines use the neutral color whatever alpha the fill color has.
		setBaseOutlinePaint(ChartTools.NEUTRAL_COLOR);

	}

	/**
	 * Every item gets the same color and shape, so series colors from the dataset are never used.
	 */
	@Override
	public Paint getItemPaint(int row, int column) {
		// ignore parameters and return the field color
		return this.color;
	}

	@Override
	public Shape getItemShape(int row, int column) {
		// ignore parameters and return the field shape
		return this.shape;
	}

}
