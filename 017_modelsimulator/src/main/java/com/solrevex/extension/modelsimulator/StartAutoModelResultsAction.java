/*
 * Opens an example set in Auto Model. The inherited background fetch passes a non-null, non-view
 * example set to handleExampleSet. handleExampleSet stores it as a new entry in the temporary
 * repository on a worker thread. Once the save succeeds, it switches to Auto Model and points the
 * wizard panel at the stored location. The port action calls openDataInAutoModel directly,
 * skipping the fetch.
 */
package com.solrevex.extension.modelsimulator;

import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.tools.TemporaryRepositoryManager;
import com.solrevex.gui.tools.MultiSwingWorker;
import com.solrevex.operator.IOObject;
import com.solrevex.repository.IOObjectEntry;
import com.solrevex.repository.MalformedRepositoryLocationException;
import com.solrevex.repository.Repository;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.RepositoryLocationBuilder;
import com.solrevex.repository.RepositoryManager;
import com.solrevex.tools.I18N;
import com.solrevex.tools.LogService;

import java.util.function.Supplier;
import java.util.logging.Level;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Here we open data in Auto Model if the button 'Start Auto Model' was hit
 *
 */
public class StartAutoModelResultsAction extends AbstractResultsAction {

	private static final long serialVersionUID = 3207814144159908133L;

	StartAutoModelResultsAction(Supplier<ExampleSet> exampleSetSupplier) {
		super(exampleSetSupplier, "port_auto_model");
	}

	@Override
	protected void handleExampleSet(ExampleSet exampleSet) {
		// Usage is logged right after the save is started, before it has finished.
		openDataInAutoModel(exampleSet);
		UsageStatistics.logAutoModelAction(UsageStatistics.AM_RESULT_ACTION);
	}

	@Override
	protected String getName() {
		// This text titles the inherited waiting dialog and fills in the inherited messages.
		return I18N.getGUIMessage("gui.dockkey.model_wizard.name");
	}

	static void openDataInAutoModel(ExampleSet exampleSet) {
		String source = exampleSet.getSource();
		Repository tempRepository = TemporaryRepositoryManager.getTempRepository();
		// Without a temporary repository, nothing is stored and no dialog appears.
		if (tempRepository != null) {
			String actualName;
			if (source == null) {
				actualName = UNKNOWN_SOURCE;
			} else {
				actualName = source;
			}

			// Repository-style sources keep only their last path segment. For example,
			// "//Local/data/customers" becomes "customers", while "file.csv" is kept whole.
			int lastSlash = actualName.lastIndexOf("/");
			if (actualName.startsWith("//") && lastSlash > 0) {
				actualName = actualName.substring(lastSlash + 1);
			}

			// A null result stops the method silently.
			String entryName = TemporaryRepositoryManager.createUniqueName(actualName);
			if (entryName != null) {
				RepositoryLocation repositoryLocation = null;
				try {
					repositoryLocation = new RepositoryLocationBuilder()
							.withExpectedDataEntryType(IOObjectEntry.class)
							.buildFromParentLocation(tempRepository.getLocation(), entryName);
				} catch (MalformedRepositoryLocationException e1) {
					// When this happens the location stays null, so no waiting dialog or worker
					// starts.
					LogService.getRoot().log(Level.SEVERE, "Cannot create location for temporary entry.");
				}

				if (repositoryLocation != null) {
				    JDialog waitingDialog = showWaitingDialog(I18N.getGUIMessage("gui.dockkey.model_wizard.name"));
					// An effectively final copy, so the anonymous worker can capture it.
					RepositoryLocation saveLocation = repositoryLocation;
					MultiSwingWorker<Void, Void> prepAMWorker = new MultiSwingWorker<Void, Void>() {

						private IOObject saveResult;

						@Override
						protected Void doInBackground() {
							try {
								// A non-null result is what tells done() that the save succeeded.
								saveResult = RepositoryManager.getInstance(null).store(exampleSet, saveLocation, null);
							} catch (RepositoryException ex) {
								LogService.getRoot().log(Level.SEVERE, "Cannot save data at " + saveLocation, ex);
								JOptionPane.showMessageDialog(PluginInitModelSimulator.getMainApplicationFrame(),
										"Cannot store data in repository: " + ex.getMessage(), "Error while storing",
										JOptionPane.ERROR_MESSAGE);
							}
							return null;
						}

						@Override
						public void done() {
							// On a failed save, only the dialog is closed and the perspective
							// stays as it was.
							if (saveResult != null) {
								PerspectiveManager.showPerspective(PluginInitModelSimulator.PERSPECTIVE_NAME_AUTO_MODELER);
								PluginInitModelSimulator.getModelWizardPanel().setRepositoryLocation(saveLocation);
							}

							// The dialog is closed whether or not the save succeeded.
							if (waitingDialog.isVisible()) {
								waitingDialog.setVisible(false);
								waitingDialog.dispose();
							}
						}
					};
					prepAMWorker.execute();
				}
			}
		}
	}

}
