/*
 * Draws a rounded border with an optional triangular pointer that rises from the top edge near the
 * left corner. The insets reserve room for the stroke, the corner curve and the pointer, so the
 * content stays inside the bubble. paintBorder fills the outline white, then strokes it in the
 * given colour.
 */
package com.solrevex.extension.modelsimulator.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import javax.swing.border.AbstractBorder;

/**
 * A rounded speech-bubble border in one colour, with a pointer at the top left if wanted; the area
 * of the bubble is filled white.
 */
public class BubbleBorder extends AbstractBorder {

	private static final long serialVersionUID = 1L;

	private static final int THICKNESS = 2;
	private static final int RADIUS = 12;
	private static final int POINTER_SIZE = 10;

	private final Color color;
	private final boolean pointer;

	public BubbleBorder(Color color, boolean pointer) {
		this.color = color;
		this.pointer = pointer;
	}

	@Override
	public Insets getBorderInsets(Component c) {
		// The padding is 12 / 2 + 2 = 8 pixels on each side; with a pointer, the top is 8 + 10 =
		// 18.
		int pad = RADIUS / 2 + THICKNESS;
		return new Insets(pad + (pointer ? POINTER_SIZE : 0), pad, pad, pad);
	}

	@Override
	public Insets getBorderInsets(Component c, Insets insets) {
		// Fills the Insets object it is given, as Swing expects when it passes one in for reuse.
		Insets own = getBorderInsets(c);
		insets.set(own.top, own.left, own.bottom, own.right);
		return insets;
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		// Works on a copy of the graphics, so the hint, colour and stroke changes do not reach the
		// caller; the copy is disposed at the end.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		int top = pointer ? POINTER_SIZE : 0;
		// The rectangle is shrunk by half the stroke width on each side, so the stroke, which is
		// centred on the outline, stays inside the component. It starts below the space kept for
		// the pointer.
		Area bubble = new Area(new RoundRectangle2D.Double(x + THICKNESS / 2.0, y + top + THICKNESS / 2.0, width - THICKNESS,
				height - top - THICKNESS, RADIUS, RADIUS));
		if (pointer) {
			Polygon tip = new Polygon();
			// The base of the triangle lies one stroke width below the bubble's top edge, so in
			// the union the edge line under the pointer disappears. The RADIUS offset keeps the
			// pointer clear of the rounded corner.
			tip.addPoint(x + RADIUS, y + top + THICKNESS);
			tip.addPoint(x + RADIUS + POINTER_SIZE / 2, y);
			tip.addPoint(x + RADIUS + POINTER_SIZE, y + top + THICKNESS);
			bubble.add(new Area(tip));
		}
		g2.setColor(Color.WHITE);
		g2.fill(bubble);
		g2.setColor(color);
		g2.setStroke(new BasicStroke(THICKNESS));
		g2.draw(bubble);
		g2.dispose();
	}
}
