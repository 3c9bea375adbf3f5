/*
 * Stand-in for the absent host program: a tool bar that stays in its place.
 */
package com.solrevex.gui.tools;

import javax.swing.JToolBar;

public class ExtendedJToolBar extends JToolBar {

	private static final long serialVersionUID = 1L;

	public ExtendedJToolBar() {
		setFloatable(false);
	}
}
