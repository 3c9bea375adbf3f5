/*
 * Repository-tree action for data entries. It takes the selected entry's location, switches to the
 * Turbo Prep perspective, hands the location to the preparation panel, then logs usage. An entry
 * without a location is ignored.
 */
package com.solrevex.extension.modelsimulator;

import com.solrevex.extension.modelsimulator.preparation.DataPreparationPanel;
import com.solrevex.repository.IOObjectEntry;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.gui.RepositoryTree;
import com.solrevex.repository.gui.actions.AbstractRepositoryAction;

/**
 * This is the action for starting Turbo Prep from the Repository
 *
 */
public class StartTurboPrepRepositoryEntryAction extends AbstractRepositoryAction<IOObjectEntry> {

	private static final long serialVersionUID = -8104167001947368835L;

	/**
	 * The constructor
	 */
	public StartTurboPrepRepositoryEntryAction(RepositoryTree tree) {
		// The action is typed to IOObjectEntry, so actionPerformed receives only data entries.
		super(tree, IOObjectEntry.class, false, "repository_turbo_prep_ioobject");
	}

	@Override
	public void actionPerformed(IOObjectEntry entry) {
		RepositoryLocation repositoryLocation = entry.getLocation();
		if (repositoryLocation != null) {
			// The perspective is shown before the location is added, using the panel built in
			// initGui.
			PerspectiveManager.showPerspective(PluginInitModelSimulator.PERSPECTIVE_NAME_TURBO_PREPARATION);
			DataPreparationPanel dataPreparationPanel = PluginInitModelSimulator.getDataPreparationPanel();
			dataPreparationPanel.addRepositoryLocation(repositoryLocation);
			UsageStatistics.logTurboPrepAction(UsageStatistics.TP_REPOSITORY_ACTION);
		}
	}

}
