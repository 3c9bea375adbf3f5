/*
 * Hands the selected data set to MainView to prepare it for Auto Model, targeting a new, uniquely
 * named location inside a temporary repository. The steps run as a fixed chain: read the
 * selection, log usage, fetch the temporary repository, make a unique entry name from the data
 * set's original name, build a folder location under that repository, then call
 * prepareDataForAutoModel. Any step that yields null ends the action silently, so nothing is
 * prepared without a complete location.
 */
package com.solrevex.extension.modelsimulator.preparation.actions;

import com.solrevex.extension.modelsimulator.UsageStatistics;
import com.solrevex.extension.modelsimulator.preparation.DataPath;
import com.solrevex.extension.modelsimulator.preparation.MainView;
import com.solrevex.extension.modelsimulator.tools.TemporaryRepositoryManager;
import com.solrevex.repository.MalformedRepositoryLocationException;
import com.solrevex.repository.Repository;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.RepositoryLocationBuilder;
import com.solrevex.repository.RepositoryLocationType;
import com.solrevex.tools.LogService;

import java.awt.event.ActionEvent;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Action for starting the Auto Model extension with the data from the current
 * data path.
 *
 */
public class ModelAction extends AbstractAction {

    private static final long serialVersionUID = -7298373870220117327L;

    public ModelAction() {
        super("Model");
        putValue(Action.SHORT_DESCRIPTION, "Store the data in a repository and start Auto Model on it.");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        DataPath dataPath = MainView.getSingleton().getDataSetsPanel().getSelectedDataPath();
        if(dataPath == null) {
            return;
        }
        UsageStatistics.logTurboPrepAction(UsageStatistics.TP_STANDARD_DATA_MODEL);
        // Usage is logged before the repository steps, so it is recorded even when a later step
        // aborts.
        dataPath.logAllUsageStats("model");

        // set up repository
        Repository tempRepository = TemporaryRepositoryManager.getTempRepository();
        if(tempRepository == null) {
            return;
        }

        // now create repository location
        // (which also includes the name of the new entry)
        String entryName = TemporaryRepositoryManager.createUniqueName(dataPath.getOriginalName());
        if(entryName == null) {
            return;
        }
        // The location stays null if the builder throws; the error is logged and the check below
        // then returns early.
        RepositoryLocation repositoryLocation = null;
        try {
            // The location is typed as a folder and built from the temporary repository's own
            // location plus the unique entry name.
            repositoryLocation = new RepositoryLocationBuilder().withLocationType(RepositoryLocationType.FOLDER)
                    .buildFromParentLocation(tempRepository.getLocation(), entryName);
        } catch(MalformedRepositoryLocationException mrle) {
            LogService.getRoot().log(Level.SEVERE, "Cannot create location for temporary entry.", mrle);
        }

        if(repositoryLocation == null) {
            return;
        }

        MainView.getSingleton().prepareDataForAutoModel(dataPath, repositoryLocation);
    }
}
