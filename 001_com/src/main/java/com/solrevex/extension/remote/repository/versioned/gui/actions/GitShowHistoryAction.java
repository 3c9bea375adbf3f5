package com.solrevex.extension.remote.repository.versioned.gui.actions;

import com.solrevex.extension.remote.gui.versioning.VersioningHistoryDockable;
import com.solrevex.extension.remote.repository.versioned.VersionedRepositoryAdapter;
import com.solrevex.gui.tools.DockingTools;
import com.solrevex.repository.gui.RepositoryTree;
import com.solrevex.repository.gui.actions.AbstractRepositoryAction;
import com.solrevex.tools.LogService;
import com.vlsolutions.swing.docking.Dockable;
import com.vlsolutions.swing.docking.DockableState;

import java.util.logging.Level;

/**
 * Action to show the commit history of a versioned repository.
 */
public class GitShowHistoryAction extends AbstractRepositoryAction<VersionedRepositoryAdapter> {

	private static final long serialVersionUID = 1L;

	/**
	 * Default constructor calling super.
	 *
	 * @param tree the related {@link RepositoryTree}
	 */
	public GitShowHistoryAction(final RepositoryTree tree) {
		super(tree, VersionedRepositoryAdapter.class, true, "versioning.show_history");
	}

	@Override
	public void actionPerformed(final VersionedRepositoryAdapter versionedRepo) {
		showHistoryForRepository(versionedRepo);
	}

	/**
	 * Open the versioning history with some repository.
	 *
	 * @param versionedRepo The repository to which the history should be displayed.
	 */
	public static void showHistoryForRepository(final VersionedRepositoryAdapter versionedRepo) {
		if (versionedRepo == null) {
			throw new IllegalArgumentException("versionedRepo must not be null!");
		}
		// Opening first makes the dockable state available for the lookup below.
		DockingTools.openDockable("versioned_repository_history");

		DockableState state = DockingTools.getDockableState("versioned_repository_history");
		if (state != null) {
			Dockable dockable = state.getDockable();
			// A dockable of another type under this key is skipped silently and no history is
			// shown.
			if (dockable instanceof VersioningHistoryDockable) {
				((VersioningHistoryDockable) dockable).getHistoryPanel().showHistory(versionedRepo);
			}
		} else {
			// Null state means the dockable could not be opened, so nothing is displayed.
			LogService.getRoot().log(Level.SEVERE, "Could not find version history dockable, state was null!");
		}
	}
}
