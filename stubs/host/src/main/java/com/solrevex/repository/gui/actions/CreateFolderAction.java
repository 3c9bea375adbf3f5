/*
 * Stand-in for the absent host program: makes a folder of a name the user enters in the selected
 * folder of the repository tree.
 */
package com.solrevex.repository.gui.actions;

import java.util.logging.Level;

import javax.swing.JOptionPane;

import com.solrevex.repository.Folder;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.gui.RepositoryTree;
import com.solrevex.tools.LogService;

public class CreateFolderAction extends AbstractRepositoryAction<Folder> {

	private static final long serialVersionUID = 1L;

	public CreateFolderAction(RepositoryTree tree) {
		super(tree, Folder.class, true, "repository_create_folder");
	}

	@Override
	public void actionPerformed(Folder folder) {
		String name = JOptionPane.showInputDialog(tree, "Name of the new folder", "New Folder");
		if (name != null && !name.trim().isEmpty()) {
			try {
				folder.createFolder(name.trim());
				tree.expandAndSelectIfExists(folder.getLocation());
			} catch (RepositoryException e) {
				LogService.getRoot().log(Level.WARNING, "Cannot create folder " + name + " in " + folder.getLocation(), e);
			}
		}
	}
}
