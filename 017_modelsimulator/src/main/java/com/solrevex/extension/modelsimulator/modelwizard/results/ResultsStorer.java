package com.solrevex.extension.modelsimulator.modelwizard.results;

import com.solrevex.extension.modelsimulator.modelwizard.ModelWizardProcessModel;
import com.solrevex.operator.IOContainer;
import com.solrevex.operator.IOObject;
import com.solrevex.operator.Operator;
import com.solrevex.operator.ResultObject;
import com.solrevex.repository.Folder;
import com.solrevex.repository.IOObjectEntry;
import com.solrevex.repository.MalformedRepositoryLocationException;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.RepositoryLocationBuilder;
import com.solrevex.repository.RepositoryLocationType;
import com.solrevex.repository.RepositoryManager;
import com.solrevex.tools.LogService;
import com.solrevex.tools.XMLException;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Collects results objects for each analytics process and stores them properly
 * using the structure of folders and meta data objects.
 *
 */
public class ResultsStorer {

	/**
	 * If a result object of an <code>AnalyticsProcess</code> should be stored, it
	 * needs to be annotated with the label <code>AMResult</code>.
	 */
	public static final String AM_RESULT_ANNOTATION = "AMResult";

	/**
	 * The name of a process saved by this <code>ResultsStorer</code> - should be a
	 * training process for all results except classification and regression per
	 * label.
	 */
	public static final String TRAINING_PROCESS_NAME = "process";

	/**
	 * The name of a scoring process saved by this <code>ResultsStorer</code> - only
	 * used for scoring processes of classification and regression models trained
	 * for a specific label.
	 */
	public static final String APPLY_PROCESS_NAME = "process_apply";

	/**
	 * Contains all result objects for an <code>AnalyticsProcess</code>. The
	 * <code>key</code> is used for the identification and the container contains
	 * all <code>IOObject</code>s that should be stored.
	 */
	private Map<AnalyticsProcess, IOContainer> process2results = new HashMap<AnalyticsProcess, IOContainer>();

	/**
	 * A list of all <code>AnalyticsProcess</code>es contained in this
	 * <code>ResultsStorer</code>.
	 */
	private List<AnalyticsProcess> allProcesses = new LinkedList<>();

	/**
	 * Adds results of the given <code>AnalyticsProcess</code> to this
	 * <code>ResultsStorer</code>.<br>
	 * Only <code>IOObject</code>s that have the annotation
	 * {@link ResultsStorer#AM_RESULT_ANNOTATION} will finally be stored as
	 * control objects in the meta data folder.
	 *
	 * @param process
	 *            the process that will produce the result objects
	 * @param results
	 *            the result objects to add, needs to contain annotations
	 */
	public void addResults(final AnalyticsProcess process, final IOContainer results) {
		// Adding the same process again replaces its results in the map but lists it a second time
		// in allProcesses, so store visits it twice.
		process2results.put(process, results);
		allProcesses.add(process);
	}

	/**
	 * Clears all internal data structures of this instance.
	 */
	public void clear() {
		process2results.clear();
		allProcesses.clear();
	}

	/**
	 * Returns null for a process that was never added.
	 */
	IOContainer getResults(final AnalyticsProcess process) {
		return process2results.get(process);
	}

	/**
	 * This variant always adds the stored results to the recent results.
	 */
	void store(final ModelWizardProcessModel processModel, final RepositoryLocation repositoryLocation)
			throws IOException, RepositoryException, MalformedRepositoryLocationException, XMLException {
		store(processModel, repositoryLocation, true);
	}

	/**
	 * Creates the appropriate folder structure and creates a new meta data file,
	 * all results objects are finally copied into corresponding folders. The
	 * corresponding folders will be named by the corresponding unique key of the
	 * <code>AnalyticsProcess</code>.
	 *
	 *
	 * @param processModel
	 *            the process model of this Auto Model process
	 * @param repositoryLocation
	 *            a repository location to a folder where all model results will be stored
	 * @param addToRecentResults
	 *            whether to add the results to the recent results
	 *
	 * @throws IOException
	 * @throws RepositoryException
	 * @throws MalformedRepositoryLocationException
	 * @throws XMLException
	 */
	public void store(final ModelWizardProcessModel processModel, final RepositoryLocation repositoryLocation,
					  boolean addToRecentResults)
			throws IOException, RepositoryException, MalformedRepositoryLocationException, XMLException {
		Folder storageFolder = null;
		// A RepositoryException here is only logged; the null check below turns any failure into a
		// RepositoryException with a generic message.
		try {
			storageFolder = repositoryLocation.createFoldersRecursively();
		} catch (RepositoryException e) {
			LogService.getRoot().log(Level.INFO, "Message while storage folder has been created: " + e.getMessage());
		}
		if (storageFolder == null) {
			throw new RepositoryException("Cannot create or locate storage folder.");
		}
		// Refreshes the parent and the new folder so the folder is visible before data is copied
		// into it.
		storageFolder.getContainingFolder().refresh();
		storageFolder.refresh();

		RepositoryLocation inputLocation = new RepositoryLocationBuilder()
				.withExpectedDataEntryType(IOObjectEntry.class)
				.buildFromAbsoluteLocation(processModel.getRepositoryLocation());
		// Copies the input data set into the storage folder, so the stored processes can refer to
		// a copy that lives beside them.
		RepositoryManager.getInstance(null).copy(inputLocation, storageFolder, null, true, null);

		// The location of the copy is the storage path plus the input entry's name, for example
		// "/results/run" + "/" + "data" gives "/results/run/data".
		RepositoryLocation newDataCopy = new RepositoryLocationBuilder()
				.withExpectedDataEntryType(IOObjectEntry.class)
				.buildFromAbsoluteLocation(repositoryLocation.getAbsoluteLocation() + "/" + inputLocation.getName());
		// just for refreshing
		newDataCopy.locateData();

		// create folders for processes
		for (AnalyticsProcess analyticsProcess : allProcesses) {
			// Each process gets one subfolder named by its key, which is the path
			// ResultsObjectsLoader reads from.
			Folder processFolder = createFolderForKey(repositoryLocation, analyticsProcess.getKey());

			// create a new process for the folder
			String originalProcessXML = analyticsProcess.getProcess().getRootOperator()
					.getXML(false, com.solrevex.Process.NO_ENCRYPTION);
			// The process is rebuilt from XML, so changing the Retrieve Data path affects only
			// this copy and not the AnalyticsProcess's own process.
			com.solrevex.Process process = new com.solrevex.Process(originalProcessXML,
					com.solrevex.Process.NO_ENCRYPTION);

			// The data path is stored relative to the process folder rather than as an absolute
			// location.
			String relativeLocation = newDataCopy.makeRelative(processFolder.getLocation());
			updatePathToDataSet(process, relativeLocation);

			// store training results of each process in the corresponding folder
			IOContainer processResults = process2results.get(analyticsProcess);
			if (processResults != null) {
				for (int i = 0; i < processResults.size(); i++) {
					IOObject result = processResults.getElementAt(i);
					String resultName = result.getAnnotations().get(AM_RESULT_ANNOTATION);
					// Only objects carrying the AM_RESULT_ANNOTATION are stored, and the
					// annotation value becomes the entry name. Unannotated ResultObjects are
					// logged; other IOObjects are dropped silently.
					if (resultName == null) {
						if (result instanceof ResultObject) {
							ResultObject resultObject = (ResultObject) result;
							LogService.getRoot().log(Level.WARNING, "Auto Model result objects need to be annotated"
									+ " with a result name using the annotation " + AM_RESULT_ANNOTATION + " - ignore the result: "
									+ resultObject.getName());
						}
					} else {
						processFolder.createIOObjectEntry(resultName, result, null, null);
					}
				}
			}

			// store the process corresponding to the process folder
			String processXML = process.getRootOperator().getXML(false, com.solrevex.Process.NO_ENCRYPTION);
			// Every process folder receives its training process under the fixed name
			// TRAINING_PROCESS_NAME.
			storeProcessInFolder(TRAINING_PROCESS_NAME, processFolder, processXML);

			// additionally store the scoring process for classification and regression
			if (AnalyticsProcess.ProcessType.CLASSIFICATION.equals(analyticsProcess.getProcessType())
					|| AnalyticsProcess.ProcessType.REGRESSION.equals(analyticsProcess.getProcessType())) {
				// Scoring processes are stored only for classification and regression, each under
				// the name of its scoring type. A null map stores none.
				Map<AnalyticsProcess.ScoringType, com.solrevex.Process> scoringProcesses = analyticsProcess.getScoringProcesses();
				if (scoringProcesses != null) {
					for (Map.Entry<AnalyticsProcess.ScoringType, com.solrevex.Process> entry : scoringProcesses.entrySet()) {
						storeProcessInFolder(entry.getKey().getProcessName(), processFolder, entry.getValue()
								.getRootOperator().getXML(false, com.solrevex.Process.NO_ENCRYPTION));
					}
				}
			}
		}

		// store meta data file
		ResultPersistence.storeAutoModelResults(processModel, allProcesses, repositoryLocation, addToRecentResults);

		// try to ensure that the folder becomes visible
		storageFolder.getContainingFolder().refresh();
		// Refreshes again so that the entries written above become visible.
		storageFolder.refresh();

		if (addToRecentResults) {
			ResultPersistence.addToRecentResults(repositoryLocation);
		}

	}

	/**
	 * Creates or locates a folder for the given key in the repository.
	 * Typically they are created in a subfolder of the storage folder.
	 * However, if the analytics process should work on an existing folder and if
	 * the subfolder with the given key is not existing in the target folder
	 * location, then a new subfolder will be created.
	 *
	 * @param storageFolder
	 *            the remote repository storage
	 * @param analyticsProcessKey
	 *            the unique key that will become associated with the folder
	 *
	 * @return the new or located folder with the given key
	 *
	 * @throws RepositoryException
	 */
	private Folder createFolderForKey(final RepositoryLocation storageFolder, final String analyticsProcessKey)
			throws RepositoryException {
		// check if the folder is already existing

		RepositoryLocation desiredLocation = null;
		// A malformed location is only logged; the code then falls through to creating the folder
		// directly.
		try {
			desiredLocation = new RepositoryLocationBuilder()
					.withLocationType(RepositoryLocationType.FOLDER)
					.buildFromAbsoluteLocation(storageFolder.getAbsoluteLocation() + "/" + analyticsProcessKey);
		} catch (MalformedRepositoryLocationException e) {
			LogService.getRoot().log(Level.WARNING, "Cannot check for the desired folder in the remote storage folder.");
		}

		if (desiredLocation != null) {
			// An existing key folder is reused, so storing to the same location again writes into
			// the same folders.
			Folder result = desiredLocation.locateFolder();
			if (result == null) {
				result = storageFolder.createFoldersRecursively().createFolder(analyticsProcessKey);
			}
			return result;
		} else {
			return storageFolder.createFoldersRecursively().createFolder(analyticsProcessKey);
		}
	}

	/**
	 * Creates a new <code>ProcessEntry</code> with the given name in the given
	 * folder.
	 *
	 * @param name
	 *            the name of the <code>ProcessEntry</code>
	 * @param folder
	 *            the folder to store the process into
	 * @param processXML
	 *            the XML definition of the process
	 *
	 * @throws RepositoryException
	 */
	static void storeProcessInFolder(String name, Folder folder, String processXML) throws RepositoryException {
		folder.createProcessEntry(name, processXML);
	}

	/**
	 * Sets the repository entry of the <b>Retrieve Data</b> operator, which is
	 * located by its operator name.
	 *
	 * @param process
	 *            the process to update
	 * @param inputPath
	 *            path to input data set
	 */
	static void updatePathToDataSet(com.solrevex.Process process, String inputPath) {
		// Precondition: the process must contain an operator named exactly "Retrieve Data".
		Operator retrieve = process.getOperator("Retrieve Data");
		retrieve.setParameter("repository_entry", inputPath);
	}
}
