/*
 * Stand-in for the absent host program: the repository tree's standard action that opens an entry.
 * Parts name it only to place their own actions after it; the stand-in's tree offers no standard
 * actions, so it is never made.
 */
package com.solrevex.repository.gui.actions;

import com.solrevex.repository.DataEntry;
import com.solrevex.repository.gui.RepositoryTree;

public abstract class OpenEntryAction extends AbstractRepositoryAction<DataEntry> {

	private static final long serialVersionUID = 1L;

	protected OpenEntryAction(RepositoryTree tree) {
		super(tree, DataEntry.class, false, "open_repository_entry");
	}
}
