package com.solrevex.extension.mdm.gui.deployment;

import com.solrevex.extension.mdm.Deployment;
import com.solrevex.gui.CleanupRequiringComponent;

import java.awt.Component;

/**
 * A sub panel that is used in the deployment wizard.
 */
public interface ViewComponent extends CleanupRequiringComponent {

	/**
	 * Sets the currently selected deployment.
	 *
	 * @param deployment
	 * 		the deployment
	 */
	void setDeployment(Deployment deployment);

	/** Returns this component as a {@link Component}. */
	Component getComponent();
}
