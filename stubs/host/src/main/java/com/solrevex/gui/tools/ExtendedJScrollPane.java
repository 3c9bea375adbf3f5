/*
 * Stand-in for the absent host program: a scroll pane in the program's look.
 */
package com.solrevex.gui.tools;

import java.awt.Component;

import javax.swing.JScrollPane;

public class ExtendedJScrollPane extends JScrollPane {

	private static final long serialVersionUID = 1L;

	public ExtendedJScrollPane() {
		super();
	}

	public ExtendedJScrollPane(Component view) {
		super(view);
	}
}
