/*
 * Bundles the process model, the analytics process and the container of all results into one
 * holder that is passed to a DeploymentAction's deployModel.
 */
package com.solrevex.extension.modelsimulator.modelwizard;

import com.solrevex.extension.modelsimulator.modelwizard.results.AnalyticsProcess;
import com.solrevex.operator.IOContainer;

/**
 * This class contains all components that might be used in deploying the analytics process
 */
public class DeploymentComponents {

	private ModelWizardProcessModel processModel;
	private AnalyticsProcess analyticsProcess;
	private IOContainer allResults;

	public DeploymentComponents(ModelWizardProcessModel processModel, AnalyticsProcess analyticsProcess, IOContainer allResults) {
		this.processModel = processModel;
		this.analyticsProcess = analyticsProcess;
		this.allResults = allResults;
	}

	public ModelWizardProcessModel getProcessModel() {
		return processModel;
	}

	public AnalyticsProcess getAnalyticsProcess() {
		return analyticsProcess;
	}

	public IOContainer getAllResults() {
		return allResults;
	}
	
	@Override
	public String toString() {
		// Builds a header from the model's repository location, task type and process key, then
		// appends the results' own text on a new line; a null component throws
		// NullPointerException here.
		return "Deployment Components for "
				+ processModel.getRepositoryLocation() + " ("+ processModel.getTaskType()+ ": " + analyticsProcess.getKey() +")\n"+allResults.toString();
	}

	
}
