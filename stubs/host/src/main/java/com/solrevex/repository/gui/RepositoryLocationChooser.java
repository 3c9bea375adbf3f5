/*
 * Stand-in for the absent host program: lets the user choose a repository location in a dialog, by
 * picking an entry in the repository tree or typing the location. Without a screen (headless)
 * nobody can choose, so the initial value is taken. The stand-in's chooser resolves no relative
 * locations and does not check names.
 */
package com.solrevex.repository.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import com.solrevex.gui.tools.SwingTools;
import com.solrevex.repository.Entry;
import com.solrevex.repository.Folder;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.tools.I18N;

public final class RepositoryLocationChooser {

	private RepositoryLocationChooser() {}

	public static String selectLocation(RepositoryLocation resolveRelativeTo, String initialValue, Component parent, boolean selectEntries,
			boolean selectFolders) {
		return selectLocation(resolveRelativeTo, initialValue, parent, selectEntries, selectFolders, false, false, false);
	}

	/**
	 * The chosen absolute location, or null if the dialog was cancelled. Picking an entry the
	 * caller does not want to select (a data entry or a folder) leaves the location as it was.
	 */
	public static String selectLocation(RepositoryLocation resolveRelativeTo, String initialValue, Component parent, boolean selectEntries,
			boolean selectFolders, boolean forceDisableRelativeResolve, boolean enforceValidRepositoryEntryName,
			boolean onlyWriteableRepositories) {
		if (GraphicsEnvironment.isHeadless()) {
			return initialValue;
		}
		return SwingTools.invokeAndWaitWithResult(() -> {
			JTextField location = new JTextField(initialValue == null ? "" : initialValue, 40);
			RepositoryTree tree = new RepositoryTree(null, !selectEntries, onlyWriteableRepositories, false, Color.WHITE);
			tree.addTreeSelectionListener(e -> {
				Entry entry = tree.getSelectedEntry();
				if (entry != null && (entry instanceof Folder ? selectFolders : selectEntries)) {
					location.setText(entry.getLocation().getAbsoluteLocation());
				}
			});
			JScrollPane treePane = new JScrollPane(tree);
			treePane.setPreferredSize(new Dimension(400, 300));
			JPanel panel = new JPanel(new BorderLayout());
			panel.add(treePane, BorderLayout.CENTER);
			panel.add(location, BorderLayout.SOUTH);
			int answer = JOptionPane.showConfirmDialog(parent, panel, I18N.getGUIMessage("gui.dialog.repository_location.title"),
					JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
			return answer == JOptionPane.OK_OPTION && !location.getText().trim().isEmpty() ? location.getText().trim() : null;
		});
	}
}
