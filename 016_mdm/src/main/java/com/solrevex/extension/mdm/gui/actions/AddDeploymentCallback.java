/*
 * Receives a deployment after the add-deployment action has obtained one from its wizard.
 */
package com.solrevex.extension.mdm.gui.actions;

import com.solrevex.extension.mdm.Deployment;

public interface AddDeploymentCallback {

	public void deploymentAdded(Deployment newDeployment);

}
