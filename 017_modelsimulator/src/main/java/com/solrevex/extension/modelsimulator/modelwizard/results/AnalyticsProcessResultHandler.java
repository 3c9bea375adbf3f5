package com.solrevex.extension.modelsimulator.modelwizard.results;

import com.solrevex.operator.IOContainer;

import java.io.Serializable;

/**
 * Handles the results of a process that has been executed by the {@link AnalyticsProcess}
 * class.
 *
 */
public abstract class AnalyticsProcessResultHandler implements Serializable {

	private static final long serialVersionUID = 7385824944264327892L;

	/**
	 * The constructor is package-private, so only handlers in this package can extend this class.
	 */
	AnalyticsProcessResultHandler() {
	}

	/**
	 * Handling the generated results object list of a {@link AnalyticsProcess}
	 * instance. The {@link WizardResultsPanel} handles the visualization of the
	 * results.
	 *
	 * @param owner
	 *            the process that generated the results
	 * @param results
	 *            the result object that has been generated
	 * @param wizardResultsPanel
	 *            the results panel of the model wizard
	 */
	public abstract void handleProcessResults(AnalyticsProcess owner, IOContainer results,
			WizardResultsPanel wizardResultsPanel);
}
