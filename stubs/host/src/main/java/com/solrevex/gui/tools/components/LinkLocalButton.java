/*
 * Stand-in for the absent host program: a button drawn as a link that runs its action in this
 * program.
 */
package com.solrevex.gui.tools.components;

import java.awt.Cursor;

import javax.swing.Action;
import javax.swing.JButton;

public class LinkLocalButton extends JButton {

	private static final long serialVersionUID = 1L;

	public LinkLocalButton(Action action) {
		super(action);
		String name = (String) action.getValue(Action.NAME);
		setText(name == null ? null : name.startsWith("<html>") ? name : "<html><u>" + name + "</u></html>");
		setBorderPainted(false);
		setContentAreaFilled(false);
		setFocusPainted(false);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}

	/** The host lets links highlight text; the stand-in draws none. */
	public void setHighlighter(Object highlighter) {
		// no highlighting
	}
}
