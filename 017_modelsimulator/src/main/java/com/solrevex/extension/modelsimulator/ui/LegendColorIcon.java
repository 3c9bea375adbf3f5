/*
 * Paints a filled square of its colour, 10 pixels per side, at the given position. The width and
 * height it reports match the square, so layouts reserve exactly that room.
 */
package com.solrevex.extension.modelsimulator.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * A small filled square of one colour, for legends.
 */
public class LegendColorIcon implements Icon {

	private static final int SIZE = 10;

	private final Color color;

	public LegendColorIcon(Color color) {
		this.color = color;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		g.setColor(color);
		g.fillRect(x, y, SIZE, SIZE);
	}

	@Override
	public int getIconWidth() {
		return SIZE;
	}

	@Override
	public int getIconHeight() {
		return SIZE;
	}
}
