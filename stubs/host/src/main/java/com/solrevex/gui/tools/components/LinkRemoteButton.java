/*
 * Stand-in for the absent host program: a button that looks like a link.
 */
package com.solrevex.gui.tools.components;

import java.awt.Color;
import java.awt.Cursor;

import javax.swing.Action;
import javax.swing.JButton;

public class LinkRemoteButton extends JButton {

	private static final long serialVersionUID = 1L;

	public LinkRemoteButton(Action action) {
		super(action);
		setBorderPainted(false);
		setContentAreaFilled(false);
		setForeground(Color.BLUE.darker());
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}
}
