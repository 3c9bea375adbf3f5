/*
 * Callback that deployModel receives to report the end of a deployment.
 */
package com.solrevex.extension.modelsimulator.modelwizard;

public interface DeploymentFinishedListener {
	void deploymentFinished();
}
