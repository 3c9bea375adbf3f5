/*
 * Stand-in for the absent host program: a dialog that shows a message (gui.dialog.<key>.message)
 * with an extra component and an OK button.
 */
package com.solrevex.gui.tools.dialogs;

import java.awt.Window;

import javax.swing.JComponent;

public class MessageDialog extends ButtonDialog {

	private static final long serialVersionUID = 1L;

	public MessageDialog(Window owner, String key, JComponent component, Object... arguments) {
		super(owner, key, arguments);
		layoutDefault(component, makeOkButton());
	}
}
