/*
 * Creates a deployment location through a wizard and prepares logging storage for it in a
 * background worker when it is monitored. For a monitored location, the worker checks whether
 * logging is initialised, initialises it if needed, and adds the location to the logging database.
 * Any failure there shows an error, deletes the location's settings and tries to remove the
 * location from logging. Only in done(), and only if nothing failed, is the location registered
 * with the manager and a usage event logged, so unmonitored locations are always registered.
 */
package com.solrevex.extension.mdm.gui.actions;

import com.solrevex.extension.mdm.DeploymentLocation;
import com.solrevex.extension.mdm.DeploymentLocationManager;
import com.solrevex.extension.mdm.UsageStatistics;
import com.solrevex.extension.mdm.gui.locations.NewLocationWizard;
import com.solrevex.extension.mdm.logging.MDMLogging;
import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;
import com.solrevex.gui.tools.MultiSwingWorker;
import com.solrevex.tools.LogService;

import java.awt.event.ActionEvent;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Action for generating a new Deployment Location.
 *
 */
public class NewDeploymentLocationAction extends AbstractAction {

	private static final long serialVersionUID = -2295328773921890685L;

	public NewDeploymentLocationAction() {
		super("New");
		putValue(SHORT_DESCRIPTION, "Create a new location for deployments.");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		NewLocationWizard newLocationWizard = new NewLocationWizard(PluginInitModelSimulator.getMainApplicationFrame());
		newLocationWizard.setVisible(true);
		DeploymentLocation deploymentLocation = newLocationWizard.getDeploymentLocation();
		if(deploymentLocation != null){
			MultiSwingWorker<Void, Void> newLocationWorker = new MultiSwingWorker<Void, Void>(){

				// Written by the background step and read in done(); it stays false for
				// unmonitored locations, since only the monitoring branch sets it.
				private boolean initFailed = false;

				@Override
				protected Void doInBackground() {
					if(deploymentLocation.isMonitoring()) {
						try {
							boolean initialized = MDMLogging.getInstance().checkIfInitialized(deploymentLocation);
							// init is skipped for a location that the check already reports as
							// initialised.
							if(!initialized){
								MDMLogging.getInstance().init(deploymentLocation);
							}
							// init done. Add location to database
							MDMLogging.getInstance().addDeploymentLocation(deploymentLocation);
						} catch (Throwable ex){
							LogService.getRoot().log(Level.SEVERE, "Problems with logging: " + ex.getMessage(), ex);
							final String message = ex.getMessage();
							// The error dialog is posted to the event queue rather than shown from
							// the background step.
							SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(PluginInitModelSimulator.getMainApplicationFrame(), "Problem with logging initialization: " + message, "Problem with Logging", JOptionPane.ERROR_MESSAGE));
							initFailed = true;
						}
					}
					if(initFailed) {
						deploymentLocation.deleteSettings();
						if(deploymentLocation.isMonitoring()) {
							try {
								// Errors during this cleanup are only logged, so they never stop
								// the worker.
								MDMLogging.getInstance().removeDeploymentLocation(deploymentLocation);
							} catch (Throwable ex) {
								LogService.getRoot().log(Level.WARNING, "Problems when cleaning up failed deployment location: " + ex.getMessage(), ex);
							}
						}
					}
					return null;
				}

				@Override
				public void done(){
					if(!initFailed){
						DeploymentLocationManager.getInstance().add(deploymentLocation, true);
						UsageStatistics.logModelOpsAction(UsageStatistics.LOCATION_NEW, "type=" +
								(deploymentLocation.isRemote() ? "remote" : "local") + "|monitored=" +
								deploymentLocation.isMonitoring() + "|email=" + deploymentLocation.hasEmail());
					}
				}
			};
			newLocationWorker.execute();
		}
	}

}
