/*
 * Stand-in for the absent host program: the answers of a confirm dialog, equal to JOptionPane's.
 */
package com.solrevex.gui.tools.dialogs;

import javax.swing.JOptionPane;

public final class ConfirmDialog {

	public static final int YES_NO_OPTION = JOptionPane.YES_NO_OPTION;
	public static final int YES_OPTION = JOptionPane.YES_OPTION;
	public static final int NO_OPTION = JOptionPane.NO_OPTION;

	private ConfirmDialog() {}
}
