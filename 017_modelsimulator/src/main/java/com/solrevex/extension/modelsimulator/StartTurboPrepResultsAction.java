/*
 * Routes an example set into the Turbo Prep perspective, choosing how to add it by where the data
 * came from. If the set stores a delivering-port identifier under the "last_delivering_port" user
 * data key, it is added as process data tied to that port. Otherwise its source string is parsed
 * as an absolute repository location and added by that location. Both successful paths switch to
 * the turbo_prep perspective first and log the same result action statistic.
 */
package com.solrevex.extension.modelsimulator;

import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.preparation.DataPreparationPanel;
import com.solrevex.operator.ports.DeliveringPortIdentifier;
import com.solrevex.repository.IOObjectEntry;
import com.solrevex.repository.MalformedRepositoryLocationException;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.RepositoryLocationBuilder;
import com.solrevex.tools.I18N;
import com.solrevex.tools.LogService;

import java.util.function.Supplier;
import java.util.logging.Level;

import javax.swing.JOptionPane;

/**
 * Opens or adds the given example set to the preparation panel in turbo prep
 */
public class StartTurboPrepResultsAction extends AbstractResultsAction {

	private static final long serialVersionUID = 2584761895550129155L;

	StartTurboPrepResultsAction(Supplier<ExampleSet> exampleSetSupplier) {
		super(exampleSetSupplier, "port_turbo_prep");
	}

	@Override
	protected String getName() {
		return I18N.getGUIMessage("gui.dockkey.turbo_prep.name");
	}

	@Override
	protected void handleExampleSet(ExampleSet exampleSet) {
		// A missing key and a stored null both yield null here and send control to the
		// source-based branch; a stored value of another type would throw ClassCastException at
		// this cast.
		DeliveringPortIdentifier lastPort = (DeliveringPortIdentifier)exampleSet.getUserData("last_delivering_port");
		if (lastPort == null) {
			String source = exampleSet.getSource();
			if (source != null) {
				RepositoryLocation repositoryLocation = null;
				try {
					repositoryLocation = new RepositoryLocationBuilder().withExpectedDataEntryType(IOObjectEntry.class)
							.buildFromAbsoluteLocation(source);
				} catch (MalformedRepositoryLocationException e) {
					// A malformed source is only logged, leaving repositoryLocation null, so
					// nothing is opened and no dialog appears.
					LogService.getRoot().log(Level.SEVERE, "Malformed repository location for data set: " + source, e);
				}
				// open in TP if a repo location is available
				if (repositoryLocation != null) {
					PerspectiveManager.showPerspective("turbo_prep");
					DataPreparationPanel dataPreparationPanel = PluginInitModelSimulator.getDataPreparationPanel();
					dataPreparationPanel.addRepositoryLocation(repositoryLocation);
					UsageStatistics.logTurboPrepAction(UsageStatistics.TP_RESULT_ACTION);
				}
			} else {
				// Only a null source reaches this dialog; a non-null but malformed source ends
				// quietly after logging.
				JOptionPane.showMessageDialog(PluginInitModelSimulator.getMainApplicationFrame(), "Source for data is unknown, cannot start Turbo Prep.", "Unknown source", JOptionPane.ERROR_MESSAGE);
			}
		} else {
			PerspectiveManager.showPerspective("turbo_prep");
			DataPreparationPanel dataPreparationPanel = PluginInitModelSimulator.getDataPreparationPanel();
			dataPreparationPanel.addDataFromProcess(exampleSet, lastPort);
			UsageStatistics.logTurboPrepAction(UsageStatistics.TP_RESULT_ACTION);
		}
	}

}
