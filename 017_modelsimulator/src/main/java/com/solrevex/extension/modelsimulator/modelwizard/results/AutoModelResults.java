package com.solrevex.extension.modelsimulator.modelwizard.results;

import com.solrevex.extension.modelsimulator.modelwizard.ModelWizardProcessModel;
import com.solrevex.operator.ResultObjectAdapter;
import com.solrevex.repository.DataEntry;
import com.solrevex.repository.MalformedRepositoryLocationException;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.RepositoryLocationBuilder;
import com.solrevex.repository.RepositoryLocationType;
import com.solrevex.tools.LogService;

import java.util.List;
import java.util.logging.Level;

/**
 * Stores information on the Auto Model results.
 *
 */
public class AutoModelResults extends ResultObjectAdapter {

	/**
	 * Holds the location, process model and analytical processes of one Auto Model run as a result
	 * object.
	 */
	private static final long serialVersionUID = 7528742438227649848L;

	private String resultsLocation;

	private List<AnalyticsProcess> processesForResults;

	private ModelWizardProcessModel processModel;

	/**
	 * The list is stored as passed, not copied, so later changes to it are visible through
	 * getAnalyticsProcesses.
	 */
	AutoModelResults(String resultsLocation, ModelWizardProcessModel processModel, List<AnalyticsProcess> processesForResults) {
		this.resultsLocation = resultsLocation;
		this.processModel = processModel;
		this.processesForResults = processesForResults;
	}

	/**
	 * Returns the result location of this auto model results.
	 * 
	 * @return the result location
	 */
	public String getResultsLocation() {
		// Prefers the folder of the entry this object was loaded from. The stored location is used
		// only as a fallback.
		return getResultFolderFromSource();
	}

	/**
	 * Returns the process model describing the analytical processes.
	 * 
	 * @return the process model
	 */
	public ModelWizardProcessModel getProcessModel() {
		return processModel;
	}

	/**
	 * Returns the analytical processes describing the whole auto model process.
	 * 
	 * @return the analytical processes of auto model
	 */
	public List<AnalyticsProcess> getAnalyticsProcesses() {
		return processesForResults;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// This prints the stored location, not the one deduced from the source, so it can differ
		// from getResultsLocation.
		builder.append("Location: ").append(resultsLocation).append("\n");
		builder.append("Number of analytical processes: ").append(processesForResults.size()).append("\n");
		builder.append("Type: ").append(processModel.getTaskType()).append("\n");
		builder.append("Data: ").append(processModel.getRepositoryLocation()).append("\n");
		builder.append("Models:\n");
		for (ModelWizardProcessModel.ModelType modelType : processModel.getModelTypes()) {
			builder.append("- ").append(modelType).append("\n");
		}
		return builder.toString();
	}

	/**
	 * Returns the result location that has been deduced by the source of this IO object.
	 * 
	 * @return the result location
	 */
	private String getResultFolderFromSource() {
		String source = getSource();
		// A null or empty source skips deduction and returns the stored location.
		if (source != null && !source.isEmpty()) {
			try {
				// The source is read as an absolute data entry path. The folder that contains that
				// entry is returned. For example, "//Local Repository/results/summary" gives
				// "//Local Repository/results".
				RepositoryLocation sourceLocation = new RepositoryLocationBuilder()
						.withLocationType(RepositoryLocationType.DATA_ENTRY).buildFromAbsoluteLocation(source);
				DataEntry dataEntry = sourceLocation.locateData();
				return dataEntry.getContainingFolder().getLocation().getAbsoluteLocation();
			} catch (MalformedRepositoryLocationException | RepositoryException ex) {
				// A malformed or unreachable source is only logged, and the stored location is
				// returned instead.
				LogService.getRoot().log(Level.WARNING, "Cannot deduce Auto Model Result location", ex);
			}
		}
		return resultsLocation;
	}
}
