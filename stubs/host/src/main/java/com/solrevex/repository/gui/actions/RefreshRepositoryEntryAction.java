/*
 * Stand-in for the absent host program: refreshes the selected folder of the repository tree.
 */
package com.solrevex.repository.gui.actions;

import com.solrevex.repository.Folder;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.gui.RepositoryTree;
import com.solrevex.tools.LogService;

public class RefreshRepositoryEntryAction extends AbstractRepositoryAction<Folder> {

	private static final long serialVersionUID = 1L;

	public RefreshRepositoryEntryAction(RepositoryTree tree) {
		super(tree, Folder.class, false, "refresh_folder");
	}

	@Override
	public void actionPerformed(Folder folder) {
		try {
			folder.refresh();
		} catch (RepositoryException e) {
			LogService.getRoot().log(java.util.logging.Level.WARNING, "Cannot refresh " + folder.getName(), e);
		}
	}
}
