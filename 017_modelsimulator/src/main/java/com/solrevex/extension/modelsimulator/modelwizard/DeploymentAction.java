package com.solrevex.extension.modelsimulator.modelwizard;

/**
 * Implementations deploy the given components and report the end through the listener passed in.
 */
public interface DeploymentAction {

	/**
	 * Deploys the model described by the given deployment components.
	 *
	 * @param deploymentComponents
	 *            the components to deploy
	 * @param deploymentFinishedListener
	 *            the listener for the end of the deployment
	 */
	void deployModel(DeploymentComponents deploymentComponents, DeploymentFinishedListener deploymentFinishedListener);

}
