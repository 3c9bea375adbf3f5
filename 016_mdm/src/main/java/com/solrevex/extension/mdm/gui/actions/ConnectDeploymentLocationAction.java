/*
 * Runs the connect-location wizard and, when it yields a location, registers it with the location
 * manager. It then logs a usage event describing the location's type, monitoring and email
 * settings.
 */
package com.solrevex.extension.mdm.gui.actions;

import com.solrevex.extension.mdm.DeploymentLocation;
import com.solrevex.extension.mdm.DeploymentLocationManager;
import com.solrevex.extension.mdm.UsageStatistics;
import com.solrevex.extension.mdm.gui.locations.ConnectLocationWizard;
import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action for connecting the Deployment Location.
 *
 */
public class ConnectDeploymentLocationAction extends AbstractAction {

	private static final long serialVersionUID = -2295328773921890685L;

	public ConnectDeploymentLocationAction() {
		super("Connect");
		putValue(SHORT_DESCRIPTION, "Connect to an already existing deployment location.");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		ConnectLocationWizard connectLocationWizard = new ConnectLocationWizard(PluginInitModelSimulator.getMainApplicationFrame());
		connectLocationWizard.setVisible(true);
		// A null location means the wizard produced nothing, and the action then does nothing
		// further.
		DeploymentLocation deploymentLocation = connectLocationWizard.getDeploymentLocation();
		if(deploymentLocation != null){
			DeploymentLocationManager.getInstance().add(deploymentLocation, true);
			// The detail string joins three key=value pairs with pipes. For example, a remote,
			// monitored location without email gives "type=remote|monitored=true|email=false".
			UsageStatistics.logModelOpsAction(UsageStatistics.LOCATION_CONNECT, "type=" +
					(deploymentLocation.isRemote() ? "remote" : "local") + "|monitored=" + deploymentLocation.isMonitoring() +
					"|email=" + deploymentLocation.hasEmail());
		}
	}


}
