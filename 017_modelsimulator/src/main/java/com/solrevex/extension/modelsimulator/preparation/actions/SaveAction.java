/*
 * Opens an export dialog for the data path currently selected in the main view, after logging
 * usage statistics for the export. It also offers a static helper that stores a data path's
 * current example set at an absolute repository location. The dialog path needs only a selected
 * data path. The static path needs a non-null location string and a current example set, and it
 * reports repository failures to the user in a message dialog instead of throwing.
 */
package com.solrevex.extension.modelsimulator.preparation.actions;

import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;
import com.solrevex.extension.modelsimulator.UsageStatistics;
import com.solrevex.extension.modelsimulator.export.ExportDialog;
import com.solrevex.extension.modelsimulator.preparation.DataPath;
import com.solrevex.extension.modelsimulator.preparation.DataSetsPanel;
import com.solrevex.extension.modelsimulator.preparation.MainView;
import com.solrevex.repository.IOObjectEntry;
import com.solrevex.repository.MalformedRepositoryLocationException;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.RepositoryLocationBuilder;
import com.solrevex.repository.RepositoryManager;
import com.solrevex.tools.LogService;

import java.awt.event.ActionEvent;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Stores the data in a repository or exports it to a file.
 *
 */
public class SaveAction extends AbstractAction {

	private static final long serialVersionUID = -4931584555839837456L;

	public SaveAction() {
		super("Export");
		putValue(SHORT_DESCRIPTION, "Save the current data set in a repository or exports it to a file.");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		saveData();
	}

	/**
	 * Showing the dialog is the last step here, so any storing or exporting happens from within
	 * the dialog.
	 */
	private void saveData() {
		DataSetsPanel dataSetsPanel = MainView.getSingleton().getDataSetsPanel();
		DataPath dataPath = dataSetsPanel.getSelectedDataPath();
		// With no selection nothing happens, so statistics are logged only when a dialog actually
		// opens.
		if (dataPath == null) {
			return;
		}
		UsageStatistics.logTurboPrepAction(UsageStatistics.TP_STANDARD_DATA_EXPORT);
		dataPath.logAllUsageStats("export");
		RepositoryLocation sourceLocation = dataPath.getRepositoryLocation();

		// The dialog receives the current example set, the data name and the data path's
		// repository location, which may be whatever the data path reports.
		ExportDialog exportDialog = new ExportDialog(PluginInitModelSimulator.getMainApplicationFrame(),
				dataPath.getCurrentExampleSet(), dataPath.getDataName(), sourceLocation);
		exportDialog.setVisible(true);
	}

	/**
	 * Stores the current example set of the data path at the given repository location.
	 *
	 * @param repositoryLocationString
	 *            the absolute repository location
	 * @param dataPath
	 *            the data path whose current data is stored
	 * @return the location the data was stored at, or {@code null} if nothing was stored
	 */
	public static RepositoryLocation saveData(String repositoryLocationString, DataPath dataPath) {
		// Callers get null both for missing input and for a failed store, so null cannot tell them
		// which case occurred.
		if (repositoryLocationString == null) {
			return null;
		}
		ExampleSet exampleSet = dataPath.getCurrentExampleSet();
		if (exampleSet == null) {
			return null;
		}

		try {
			// The location is built to expect an IOObjectEntry data entry, so a malformed string
			// and a failed store both end in the catch below.
			RepositoryLocation saveLocation = new RepositoryLocationBuilder()
					.withExpectedDataEntryType(IOObjectEntry.class)
					.buildFromAbsoluteLocation(repositoryLocationString);
			RepositoryManager.getInstance(null).store(exampleSet, saveLocation, null);
			return saveLocation;
		} catch (MalformedRepositoryLocationException | RepositoryException ex) {
			LogService.getRoot().log(Level.SEVERE, "Cannot save data: ", ex);
			JOptionPane.showMessageDialog(PluginInitModelSimulator.getMainApplicationFrame(),
					"Cannot store data in repository: " + ex.getMessage(), "Error while storing",
					JOptionPane.ERROR_MESSAGE);
		}
		return null;
	}
}
