/*
 * Stand-in for the absent host program: a button that looks like a link.
 */
package com.solrevex.gui.tools.components;

import java.awt.Color;
import java.awt.Cursor;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;

public class LinkButton extends JButton {

	private static final long serialVersionUID = 1L;

	public LinkButton(Action action) {
		this(action, false);
	}

	/** The stand-in shows the action's icon in one size, whether small or not. */
	public LinkButton(Action action, boolean smallIcon) {
		super(action);
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		setContentAreaFilled(false);
		setForeground(Color.BLUE);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}
}
