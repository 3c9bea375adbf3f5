/*
 * Stand-in for the absent host program: the answers of a confirm dialog, equal to JOptionPane's,
 * and the dialog: a modal question (gui.dialog.confirm.KEY.title/.message with the arguments).
 */
package com.solrevex.gui.tools.dialogs;

import java.awt.Dialog;
import java.awt.Window;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;

public class ConfirmDialog extends ButtonDialog {

	private static final long serialVersionUID = 1L;

	public static final int YES_NO_OPTION = JOptionPane.YES_NO_OPTION;
	public static final int YES_OPTION = JOptionPane.YES_OPTION;
	public static final int NO_OPTION = JOptionPane.NO_OPTION;

	/**
	 * The question, answered with ok or cancel whatever the mode; the stand-in offers no check box
	 * to stop asking.
	 */
	public ConfirmDialog(Window owner, String key, int mode, boolean showAskAgainCheckbox, Object... arguments) {
		super(owner, "confirm." + key, Dialog.ModalityType.APPLICATION_MODAL, arguments);
		layoutDefault(null, List.<AbstractButton>of(makeOkButton(), makeCancelButton()));
	}
}
