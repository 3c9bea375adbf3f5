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

import com.solrevex.gui.tools.FilterTextField;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.repository.Entry;
import com.solrevex.repository.Folder;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.tools.I18N;

public final class RepositoryLocationChooser extends JPanel {

	private static final long serialVersionUID = 1L;

	private final FilterTextField locationField = new FilterTextField(40);

	private RepositoryLocationChooser() {}

	/**
	 * A chooser to place in a dialog: the repository tree and the location field, starting at the
	 * initial name below the given folder (if any). Picking an entry of a kind that may be selected
	 * (data entries, folders) fills in its location; repositories count as folders and files are
	 * not shown.
	 */
	public RepositoryLocationChooser(java.awt.Window owner, RepositoryLocation resolveRelativeTo, String initialValue,
			boolean selectRepositories, boolean selectFiles, boolean selectFolders, boolean selectData, Color background) {
		super(new BorderLayout(4, 4));
		setBackground(background);
		String start = initialValue == null ? "" : initialValue;
		locationField.setText(resolveRelativeTo == null || initialValue == null ? start
				: resolveRelativeTo.getAbsoluteLocation() + RepositoryLocation.SEPARATOR + initialValue);
		RepositoryTree tree = new RepositoryTree(null, !selectData, false, false, background);
		tree.addTreeSelectionListener(e -> {
			Entry entry = tree.getSelectedEntry();
			if (entry != null && (entry instanceof Folder ? selectFolders || selectRepositories : selectData)) {
				String folder = entry instanceof Folder ? entry.getLocation().getAbsoluteLocation() : entry.getLocation().parent().getAbsoluteLocation();
				String name = locationField.getText().contains(String.valueOf(RepositoryLocation.SEPARATOR))
						? locationField.getText().substring(locationField.getText().lastIndexOf(RepositoryLocation.SEPARATOR) + 1) : locationField.getText();
				locationField.setText(entry instanceof Folder ? folder + RepositoryLocation.SEPARATOR + name : entry.getLocation().getAbsoluteLocation());
			}
		});
		JScrollPane treePane = new JScrollPane(tree);
		treePane.setPreferredSize(new Dimension(400, 300));
		add(treePane, BorderLayout.CENTER);
		add(locationField, BorderLayout.SOUTH);
	}

	/** Whether a relative location is resolved against the folder; the stand-in keeps absolute ones. */
	public void setResolveRelative(boolean resolveRelative) {
		// locations are absolute
	}

	/** Told whenever the location changes. */
	public void addChangeListener(javax.swing.event.ChangeListener listener) {
		locationField.addFilterListener(text -> listener.stateChanged(new javax.swing.event.ChangeEvent(this)));
	}

	/** Whether a location is entered (with allowFolders, a folder counts too). */
	public boolean hasSelection(boolean allowFolders) {
		return !locationField.getText().trim().isEmpty();
	}

	/**
	 * The absolute location entered.
	 *
	 * @throws com.solrevex.repository.MalformedRepositoryLocationException
	 *             if it is not a repository location
	 */
	public String getRepositoryLocation() throws com.solrevex.repository.MalformedRepositoryLocationException {
		return new RepositoryLocation(locationField.getText().trim()).getAbsoluteLocation();
	}

	/** A folder chosen in a dialog, or null if cancelled. */
	public static String selectLocation(RepositoryLocation resolveRelativeTo, Component parent) {
		return selectLocation(resolveRelativeTo, null, parent, false, true);
	}

	public static String selectLocation(RepositoryLocation resolveRelativeTo, String initialValue, Component parent, boolean selectEntries,
			boolean selectFolders) {
		return selectLocation(resolveRelativeTo, initialValue, parent, selectEntries, selectFolders, false, false, false);
	}

	/** A filter that lets example sets (data entries) and folders be chosen. */
	public static final java.util.function.Predicate<Entry> ONLY_EXAMPLESETS = entry -> entry instanceof Folder
			|| entry instanceof com.solrevex.repository.IOObjectEntry;

	public static String selectLocation(RepositoryLocation resolveRelativeTo, String initialValue, Component parent, boolean selectEntries,
			boolean selectFolders, boolean forceDisableRelativeResolve, boolean enforceValidRepositoryEntryName,
			boolean onlyWriteableRepositories, java.util.function.Predicate<Entry> repositoryFilter) {
		return selectLocation(resolveRelativeTo, initialValue, parent, selectEntries, selectFolders, forceDisableRelativeResolve,
				enforceValidRepositoryEntryName, onlyWriteableRepositories, repositoryFilter, null);
	}

	/** As below; the stand-in's tree shows every repository, whatever the filter. */
	public static String selectLocation(RepositoryLocation resolveRelativeTo, String initialValue, Component parent, boolean selectEntries,
			boolean selectFolders, boolean forceDisableRelativeResolve, boolean enforceValidRepositoryEntryName,
			boolean onlyWriteableRepositories, java.util.function.Predicate<Entry> repositoryFilter, String i18nKey) {
		return selectLocation(resolveRelativeTo, initialValue, parent, selectEntries, selectFolders, forceDisableRelativeResolve,
				enforceValidRepositoryEntryName, onlyWriteableRepositories);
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
