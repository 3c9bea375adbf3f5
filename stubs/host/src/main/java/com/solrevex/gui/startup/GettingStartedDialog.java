/*
 * Stand-in for the absent host program: the dialog the program opens at its start. The stand-in
 * never opens it; plug-ins only check whether a window is one.
 */
package com.solrevex.gui.startup;

import javax.swing.JDialog;

public class GettingStartedDialog extends JDialog {

	private static final long serialVersionUID = 1L;
}
