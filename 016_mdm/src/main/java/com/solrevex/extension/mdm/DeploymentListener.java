package com.solrevex.extension.mdm;

/**
 * This listener is informed when the contents of a deployment location have been updated.
 *
 */
public interface DeploymentListener {

	/**
	 * Invoked when the contents of the given deployment location have been updated.
	 */
	void deploymentLocationContentsUpdated(DeploymentLocation deploymentLocation);

}
