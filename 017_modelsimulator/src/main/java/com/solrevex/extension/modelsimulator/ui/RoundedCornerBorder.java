/*
 * Paints a rounded rectangle filled with the background colour and outlined with the stroke
 * colour. Each side's inset is a quarter of the corner radius. Changes to the colours and
 * thickness take effect on the next paint; the insets stay as set in the constructor.
 */
package com.solrevex.extension.modelsimulator.ui;

import com.solrevex.extension.modelsimulator.tools.ChartTools;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import javax.swing.border.AbstractBorder;

/**
 * This class represents a border that has rounded corners and a stroke color
 *
 */
public class RoundedCornerBorder extends AbstractBorder {

	private static final long serialVersionUID = 501295865809444095L;

	private Color strokeColor;
	private Color backgroundColor;
	private int thickness;
	private int radii;
	private Insets insets;
	private BasicStroke stroke;

	public RoundedCornerBorder(Color strokeColor, Color fillColor) {
		this(strokeColor, fillColor, 1, 24);
	}

	public RoundedCornerBorder(Color strokeColor, Color fillColor, int thickness, int radii) {
		this.thickness = thickness;
		this.radii = radii;
		this.strokeColor = strokeColor;
		this.backgroundColor = fillColor;
		this.stroke = new BasicStroke(thickness);
		// The default radius of 24 gives 6-pixel insets; integer division makes any radius below 4
		// give 0.
		int spacing = radii / 4;
		this.insets = new Insets(spacing, spacing, spacing, spacing);
	}

	/**
	 * The stroke is rebuilt because paintBorder uses the stored stroke; the insets are not
	 * recomputed.
	 */
	public void setThickness(int thickness) {
		this.thickness = thickness;
		this.stroke = new BasicStroke(thickness);
	}

	public void setStrokeColor(Color strokeColor) {
		this.strokeColor = strokeColor;
	}

	public void setBackgroundColor(Color backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	@Override
	public Insets getBorderInsets(Component c) {
		return insets;
	}

	@Override
	public Insets getBorderInsets(Component c, Insets i) {
		return getBorderInsets(c);
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
		Graphics2D g2d = (Graphics2D) g;

		// Shrinking by the thickness keeps the stroke's right and bottom edges in bounds; w 100
		// with thickness 1 gives width 99.
		RoundRectangle2D.Double bubble = new RoundRectangle2D.Double(0, 0, w - thickness, h - thickness, radii, radii);
		Area area = new Area(bubble);

		g2d.setRenderingHints(ChartTools.RENDERING_HINTS);
		g2d.setPaint(backgroundColor);
		// Filling before drawing keeps the outline on top of the fill.
		g2d.fill(area);
		g2d.setColor(strokeColor);
		g2d.setStroke(stroke);
		g2d.draw(area);
	}
}
