/*
 * Stand-in for the absent host program: an error dialog (gui.dialog.error.KEY.title/.message with
 * the arguments) that shows the error's details below its message, with a close button.
 */
package com.solrevex.gui.tools.dialogs;

import java.awt.Dialog;
import java.awt.Window;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ExtendedErrorDialog extends ButtonDialog {

	private static final long serialVersionUID = 1L;

	public ExtendedErrorDialog(Window owner, String key, String detailMessage, Object... arguments) {
		super(owner, "error." + key, Dialog.ModalityType.APPLICATION_MODAL, arguments);
		JTextArea details = new JTextArea(detailMessage, 4, 50);
		details.setEditable(false);
		details.setLineWrap(true);
		// size 0: the dialog takes the size of its content
		layoutDefault(new JScrollPane(details), 0, List.<AbstractButton>of(makeCloseButton()));
	}

	/** Lays the message, the details and the buttons out; subclasses add buttons here. */
	protected void layoutDefault(JComponent messageComponent, int defaultOption, Collection<AbstractButton> buttons) {
		layoutDefault(messageComponent, defaultOption, buttons.toArray(new AbstractButton[0]));
	}
}
