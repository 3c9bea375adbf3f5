/*
 * Shows a modal dialog around a VersionedRepositoryConfigurationPanel; confirming creates the
 * repository on a background ProgressThread and then opens its history, logging and showing any
 * failure.
 */
package com.solrevex.extension.remote.repository.versioned.gui;

import com.solrevex.extension.remote.repository.versioned.VersionedRepositoryAdapter;
import com.solrevex.extension.remote.repository.versioned.gui.actions.GitShowHistoryAction;
import com.solrevex.gui.ApplicationFrame;
import com.solrevex.gui.tools.ProgressThread;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.gui.tools.dialogs.ButtonDialog;
import com.solrevex.tools.LogService;

import java.awt.Dialog;
import java.util.logging.Level;

import javax.swing.JButton;

public class NewProjectDialog extends ButtonDialog {

	private static final long serialVersionUID = 1L;

	private VersionedRepositoryConfigurationPanel configPanel;

	public NewProjectDialog(String presetGitUrl) {
		super(ApplicationFrame.getApplicationFrame(),
				"new_project_dialog",
				Dialog.ModalityType.APPLICATION_MODAL);

		// The panel must exist before any makeOkButton call, since the override hands each new
		// button to it.
		configPanel = new VersionedRepositoryConfigurationPanel(presetGitUrl, true);
		configPanel.setOkButton(makeOkButton());
		// This second makeOkButton call builds the button actually laid out, and its setOkButton
		// call replaces the one registered just above.
		layoutDefault(configPanel.getComponent(), makeOkButton(), makeCancelButton());
	}

	@Override
	protected JButton makeOkButton() {
		JButton button = super.makeOkButton("ok");
		// Starts disabled; enabling is left to configPanel.
		button.setEnabled(false);
		configPanel.setOkButton(button);
		return button;
	}

	@Override
	protected void ok() {
		// Creation runs off the event thread, and super.ok() closes the dialog without waiting for
		// it.
		ProgressThread pg = new ProgressThread("create_repository") {
			@Override
			public void run() {
				try {
					VersionedRepositoryAdapter repository = configPanel.createRepository();
					GitShowHistoryAction.showHistoryForRepository(repository);
				} catch (Throwable t) {
					LogService.getRoot().log(Level.SEVERE, "Failed to connect to project", t);
					SwingTools.showSimpleErrorMessage(ApplicationFrame.getApplicationFrame(), "cannot_create_repository", t);
				}
			}
		};
		pg.setIndeterminate(true);
		pg.start();
		super.ok();
	}
}
