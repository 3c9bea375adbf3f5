package com.solrevex.extension.remote.gui.actions;

import com.solrevex.extension.remote.repository.gui.RunRemoteDialog;
import com.solrevex.gui.SolreVexGUI;
import com.solrevex.gui.tools.ResourceAction;
import com.solrevex.tools.I18N;

import java.awt.event.ActionEvent;

/**
 * Action to run this process on a remote system
 *
 */
public class RunRemoteAction extends ResourceAction {

	private static final long serialVersionUID = 1L;


	/**
	 * Creates a new action to display the run remote dialog
	 */
	public RunRemoteAction() {
		super(true, "run_remote");
		setCondition(9, 0);
	}

	/**
	 * Shows the run remote dialog
	 */
	@Override
	public void loggedActionPerformed(final ActionEvent e) {
		SolreVexGUI.getMainFrame().getProcessPanel().requestFocus();
		RunRemoteDialog.showDialog(SolreVexGUI.getMainFrame().getProcess(), true);
	}

	/**
	 * Switches the tooltip along with the enabled state, so a disabled action shows its own
	 * message.
	 */
	@Override
	public void setEnabled(final boolean enabled) {
		super.setEnabled(enabled);
		String tip = null;
		if (enabled) {
			tip = I18N.getMessageOrNull(I18N.getGUIBundle(), "gui.action.run_remote.tip");
		} else {
			tip = I18N.getMessageOrNull(I18N.getGUIBundle(), "gui.action.run_remote.disabled.tip");
		}
		// When the bundle has no text for the key, the previous tooltip stays in place rather than
		// being cleared.
		if (tip != null) {
			putValue(SHORT_DESCRIPTION, tip);
		}
	}

}
