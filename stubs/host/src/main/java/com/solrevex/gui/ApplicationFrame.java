/*
 * Stand-in for the absent host program: the program's top window, the main frame.
 */
package com.solrevex.gui;

import javax.swing.JFrame;

public class ApplicationFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	public ApplicationFrame(String title) {
		super(title);
	}

	/** The program's main window, or null before it is shown. */
	public static ApplicationFrame getApplicationFrame() {
		return SolreVexGUI.getMainFrame();
	}
}
