/*
 * Adds a repository tree action for IOObject entries that opens the model wizard perspective and
 * hands the entry's location to the wizard panel, then logs the use.
 */
package com.solrevex.extension.modelsimulator.modelwizard;

import com.solrevex.extension.modelsimulator.PerspectiveManager;
import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;
import com.solrevex.extension.modelsimulator.UsageStatistics;
import com.solrevex.repository.IOObjectEntry;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.gui.RepositoryTree;
import com.solrevex.repository.gui.actions.AbstractRepositoryAction;

/**
 * Repository action to start the Automatic Modeling Wizard on an IOObject entry
 */

public class StartAutoModelRepositoryEntryAction extends AbstractRepositoryAction<IOObjectEntry> {

    private static final long serialVersionUID = -8104167001947368835L;

    public StartAutoModelRepositoryEntryAction(RepositoryTree tree) {
        // Registers for IOObjectEntry items only, with its label and icon looked up under the
        // given key.
        super(tree, IOObjectEntry.class, false, "repository_auto_model_ioobject");
    }

    @Override
    public void actionPerformed(IOObjectEntry entry) {
        RepositoryLocation repositoryLocation = entry.getLocation();
        // An entry without a location does nothing: no perspective switch and no log entry.
        if (repositoryLocation != null) {
            // The perspective is shown before the location is set, so the wizard panel from
            // PluginInitModelSimulator is visible when it receives the data.
            PerspectiveManager.showPerspective("model_wizard");
            ModelWizardPanel modelWizardPanel = PluginInitModelSimulator.getModelWizardPanel();
            modelWizardPanel.setRepositoryLocation(repositoryLocation);

            UsageStatistics.logAutoModelAction(UsageStatistics.AM_REPOSITORY_ACTION);
        }
    }
}
