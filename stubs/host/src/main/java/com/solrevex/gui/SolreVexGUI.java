/*
 * Stand-in for the absent host program: the program's window side; holds the main window.
 */
package com.solrevex.gui;

public final class SolreVexGUI {

	private static volatile MainFrame mainFrame;

	private SolreVexGUI() {}

	public static MainFrame getMainFrame() {
		return mainFrame;
	}

	public static void setMainFrame(MainFrame frame) {
		mainFrame = frame;
	}
}
