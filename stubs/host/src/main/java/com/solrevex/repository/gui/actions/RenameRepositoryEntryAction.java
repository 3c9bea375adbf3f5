/*
 * Stand-in for the absent host program: renames the selected entry of the repository tree to a
 * name the user enters.
 */
package com.solrevex.repository.gui.actions;

import java.util.logging.Level;

import javax.swing.JOptionPane;

import com.solrevex.repository.Entry;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.gui.RepositoryTree;
import com.solrevex.tools.LogService;

public class RenameRepositoryEntryAction extends AbstractRepositoryAction<Entry> {

	private static final long serialVersionUID = 1L;

	public RenameRepositoryEntryAction(RepositoryTree tree) {
		super(tree, Entry.class, true, "rename_in_repository");
	}

	@Override
	public void actionPerformed(Entry entry) {
		String name = JOptionPane.showInputDialog(tree, "New name", entry.getName());
		if (name != null && !name.trim().isEmpty() && !name.equals(entry.getName())) {
			try {
				entry.rename(name.trim());
			} catch (RepositoryException e) {
				LogService.getRoot().log(Level.WARNING, "Cannot rename " + entry.getName(), e);
			}
		}
	}
}
