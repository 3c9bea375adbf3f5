/*
 * Stand-in for the absent host program: a small filled square of one colour.
 */
package com.solrevex.gui.tools.components;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class ColorIcon implements Icon {

	private final Color color;

	public ColorIcon(Color color) {
		this.color = color;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		g.setColor(color);
		g.fillRect(x, y, getIconWidth(), getIconHeight());
		g.setColor(Color.GRAY);
		g.drawRect(x, y, getIconWidth() - 1, getIconHeight() - 1);
	}

	@Override
	public int getIconWidth() {
		return 10;
	}

	@Override
	public int getIconHeight() {
		return 10;
	}
}
