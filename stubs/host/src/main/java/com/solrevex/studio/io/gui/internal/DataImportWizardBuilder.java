/*
 * Stand-in for the absent host program: builds the data import wizard. The host's import of files
 * and databases is not rebuilt: the wizard tells that the data is imported by storing it in the
 * repository, and ends without a location.
 */
package com.solrevex.studio.io.gui.internal;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import com.solrevex.core.io.gui.ImportWizard;

public class DataImportWizardBuilder {

	private DataImportWizardCallback callback;

	public DataImportWizardBuilder setCallback(DataImportWizardCallback callback) {
		this.callback = callback;
		return this;
	}

	public ImportWizard build(JFrame owner) {
		JDialog dialog = new JDialog(owner, "Import Data", true);
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(16, 16, 16, 16));
		panel.add(new JLabel("<html>The data import is part of the host program. Store the data in a repository to use it.</html>"),
				BorderLayout.CENTER);
		JButton close = new JButton("Close");
		close.addActionListener(e -> {
			dialog.dispose();
			if (callback != null) {
				callback.wizardFinished(dialog, null);
			}
		});
		panel.add(close, BorderLayout.SOUTH);
		dialog.getContentPane().add(panel);
		dialog.pack();
		return () -> dialog;
	}
}
