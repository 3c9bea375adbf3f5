package com.solrevex.extension.modelsimulator.modelwizard.results;

import com.solrevex.operator.IOContainer;
import com.solrevex.operator.IOObject;
import com.solrevex.repository.DataEntry;
import com.solrevex.repository.Folder;
import com.solrevex.repository.IOObjectEntry;
import com.solrevex.repository.MalformedRepositoryLocationException;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.RepositoryLocationBuilder;
import com.solrevex.repository.RepositoryLocationType;

/**
 * Provides methods to load results objects from the repository.
 *
 */
public class ResultsObjectsLoader {

	private RepositoryLocation storageFolder;

	/**
	 * Creates a new instance with the given storage folder (root folder of the results); the storage folder needs
	 * to exist and be properly populated with results.
	 *
	 * @param storageFolder
	 *            root folder of the model results (<code>Folder</code>)
	 */
	public ResultsObjectsLoader(RepositoryLocation storageFolder) {
		this.storageFolder = storageFolder;
	}

	/**
	 * Retrieves all result objects of the <code>AnalyticsProcess</code> with the given unique key and returns them
	 * as an <code>IOContainer</code> (can be empty if no result objects are available).
	 *
	 * @param analyticsProcess
	 *            the analytics process (<code>AnalyticsProcess</code>) to load results of
	 *
	 * @return the results objects (<code>IOContainer</code>)
	 *
	 * @throws MalformedRepositoryLocationException
	 * @throws RepositoryException
	 */
	public IOContainer getResultsFromRepository(final AnalyticsProcess analyticsProcess)
			throws MalformedRepositoryLocationException, RepositoryException {
		IOContainer resultsContainer = new IOContainer();

		// The per-process folder is the storage folder path plus "/" and the process key, the same
		// layout that ResultsStorer writes.
		String path = storageFolder.getAbsoluteLocation() + "/" + analyticsProcess.getKey();
		RepositoryLocation folderLocation = new RepositoryLocationBuilder()
				.withLocationType(RepositoryLocationType.FOLDER).buildFromAbsoluteLocation(path);
		Folder folder = folderLocation.locateFolder();
		// If no folder exists for this key, the result is an empty container rather than an
		// exception.
		if (folder != null) {
			for (DataEntry dataEntry : folder.getDataEntries()) {
				// Entries that are not IOObjectEntry, such as the process entries stored next to
				// the results, are skipped.
				if (dataEntry instanceof IOObjectEntry) {
					IOObjectEntry ioObjectEntry = (IOObjectEntry) dataEntry;
					IOObject ioObject = ioObjectEntry.retrieveData(null);
					// The container returned by append is kept and used for the next iteration.
					resultsContainer = resultsContainer.append(ioObject);
				}
			}
		}

		return resultsContainer;
	}

}
