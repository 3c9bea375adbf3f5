/*
 * Opens a new-deployment wizard for the location the provider reports as current. A finished
 * deployment is passed to the callback, and then a usage event is recorded.
 */
package com.solrevex.extension.mdm.gui.actions;

import com.solrevex.extension.mdm.Deployment;
import com.solrevex.extension.mdm.DeploymentLocation;
import com.solrevex.extension.mdm.UsageStatistics;
import com.solrevex.extension.mdm.gui.NewDeploymentWizard;
import com.solrevex.extension.mdm.gui.locations.LocationProvider;
import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action for adding a new Deployment.
 *
 */
public class AddDeploymentAction extends AbstractAction {

	private static final long serialVersionUID = -2295328773921890685L;

	/**
	 * Asked for the current location on each click, not once at construction.
	 */
	private LocationProvider locationProvider;

	/**
	 * Receives each deployment that the wizard produces.
	 */
	private AddDeploymentCallback callback;

	public AddDeploymentAction(LocationProvider locationProvider, AddDeploymentCallback callback){
		super("Add Deployment");
		putValue(SHORT_DESCRIPTION, "Add a new deployment to the current location.");
		this.locationProvider = locationProvider;
		this.callback = callback;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The location is read at click time, so the wizard targets whichever location is current
		// at that moment.
		DeploymentLocation deploymentLocation = locationProvider.getCurrentLocation();
		NewDeploymentWizard newDeploymentWizard = new NewDeploymentWizard(PluginInitModelSimulator.getMainApplicationFrame(), deploymentLocation);
		newDeploymentWizard.setVisible(true);
		Deployment deployment = null;
		// A cancelled or unfinished wizard leaves deployment null, so neither the callback nor the
		// usage log runs.
		if(newDeploymentWizard.isFinished()){
			deployment = newDeploymentWizard.getDeployment();
		}
		if(deployment != null){
			callback.deploymentAdded(deployment);
			// The usage event carries the name of the deployment's model type.
			UsageStatistics.logModelOpsAction(UsageStatistics.DEPLOYMENT_NEW, deployment.getModelType().name());		}
	}

}
