/*
 * Draws a small white triangle that shows a column's sort direction: pointing up for ascending,
 * down for descending, and nothing for NONE. Setting the direction also switches the reported
 * preferred and minimum size between 12x20 and 0x20, so an unsorted indicator takes no horizontal
 * room.
 */
package com.solrevex.extension.modelsimulator.dataviewer;

import com.solrevex.extension.modelsimulator.tools.ChartTools;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Path2D;

import javax.swing.JLabel;

public class SortingIndicator extends JLabel{

	public enum Direction {DESCENDING, NONE, ASCENDING}

	private static final long serialVersionUID = 3854004522237777709L;

	private final int WIDTH = 12;
	private final int HEIGHT = 20;

	private Dimension SIZE = new Dimension(WIDTH, HEIGHT);
	private Dimension EMPTY_SIZE = new Dimension(0, HEIGHT);

	private Shape triangleUp = createUpTriangle();
	private Shape triangleDown = createDownTriangle();


	private Direction sortingDirection = Direction.NONE;
	/**
	 * Starts at full size even though the direction starts as NONE, so until setSortingDirection
	 * is called the label reserves 12 pixels but paints nothing.
	 */
	private Dimension size = SIZE;

	public void setSortingDirection(Direction sortingDirection) {
		this.sortingDirection = sortingDirection;
		if (Direction.NONE.equals(sortingDirection)) {
			size = EMPTY_SIZE;
		} else {
			size = SIZE;
		}
		// Tells the layout to read the changed preferred and minimum size again.
		revalidate();
	}

	@Override
	public Dimension getPreferredSize() {
		return size;
	}

	@Override
	public Dimension getMinimumSize() {
		return size;
	}

	@Override
	public void paintComponent(Graphics graphics) {
		Graphics2D g2 = (Graphics2D) graphics;
		g2.setRenderingHints(ChartTools.RENDERING_HINTS);
		g2.setColor(Color.WHITE);
		// Shifts down 4 pixels, so the triangle drawn between y 3 and 9 lands between y 7 and 13,
		// centred in the 20-pixel height.
		g2.translate(0, 4);
		switch (sortingDirection) {
			case DESCENDING:
				g2.fill(triangleDown);
				break;
			case ASCENDING:
				g2.fill(triangleUp);
				break;
			default:
				// nothing to draw
				break;
		}

	}

	private Shape createUpTriangle() {
		Path2D trianglePath = new Path2D.Double();
		// The half-base is 6/sqrt(3), about 3.46, so x1 is about 2.54 and the base runs from 2.54
		// to 9.46 around x 6; with height 6 the triangle is equilateral.
		double x1 = 6.0 * (1.0 - 1 / Math.sqrt(3));
		double y1 = 9;
		trianglePath.moveTo(x1, y1);
		trianglePath.lineTo(WIDTH - x1, y1);
		trianglePath.lineTo(6.0, 3);
		trianglePath.closePath();
		return trianglePath;
	}

	private Shape createDownTriangle() {
		Path2D trianglePath = new Path2D.Double();
		double x1 = 6.0 * (1.0 - 1 / Math.sqrt(3));
		double y1 = 3;
		trianglePath.moveTo(x1, y1);
		trianglePath.lineTo(WIDTH - x1, y1);
		trianglePath.lineTo(6.0, 9);
		trianglePath.closePath();
		return trianglePath;
	}
}
