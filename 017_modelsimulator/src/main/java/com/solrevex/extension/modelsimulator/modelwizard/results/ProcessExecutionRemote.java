/*
 * Submits a batch of analytics processes as jobs to a remote repository's queue instead of running
 * them locally. Processes are collected with addProcess, and start launches a progress thread that
 * copies the input data into the storage folder. For each process, that thread then rewrites the
 * data path, maps output ports to repository locations, stores the process XML in a subfolder
 * named by the process key and schedules it on the queue. Processes that received a job ID are
 * written as one results entry through ResultPersistence. The results panel is then told, on the
 * Swing event thread, whether submission finished or failed. The process list is emptied after a
 * copy failure and after every attempt to store results.
 */
package com.solrevex.extension.modelsimulator.modelwizard.results;

import com.solrevex.extension.modelsimulator.modelwizard.ModelWizardProcessModel;
import com.solrevex.gui.tools.ProgressThread;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.repository.Folder;
import com.solrevex.repository.IOObjectEntry;
import com.solrevex.repository.MalformedRepositoryLocationException;
import com.solrevex.repository.ProcessEntry;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.RepositoryLocationBuilder;
import com.solrevex.repository.RepositoryLocationType;
import com.solrevex.repository.RepositoryManager;
import com.solrevex.repository.internal.remote.JobScheduleInformation;
import com.solrevex.repository.internal.remote.RemoteRepository;
import com.solrevex.tools.LogService;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

public class ProcessExecutionRemote implements ProcessExecution {

    /**
     * Queue used when the process model supplies no queue name.
     */
    private static final String DEFAULT_QUEUE_NAME = "DEFAULT";

    private WizardResultsPanel wizardResultsPanel;
    private ModelWizardProcessModel processModel;
    private RemoteRepository remoteRepository;
    private RepositoryLocation storageFolder;
    private String queueName;
    private String inputRepositoryLocation;

    /**
     * Filled by addProcess and consumed, then cleared, by the submission thread started in start.
     */
    private LinkedList<AnalyticsProcess> allProcesses = new LinkedList<>();

    ProcessExecutionRemote(WizardResultsPanel wizardResultsPanel, ModelWizardProcessModel modelWizardProcessModel) {
        this.wizardResultsPanel = wizardResultsPanel;
        this.processModel = modelWizardProcessModel;
        this.remoteRepository = processModel.getRemoteRepository();
        this.storageFolder = processModel.getServerStorageLocation();
        this.queueName = processModel.getRemoteQueueName();
        if (this.queueName == null) {
            LogService.getRoot().log(Level.INFO,
                    "No queue defined for remote execution of Auto Model, try default queue (" + DEFAULT_QUEUE_NAME
                            + ")");
            this.queueName = DEFAULT_QUEUE_NAME;
        }
        // Absolute location of the input data entry, copied next to the jobs before any
        // submission.
        this.inputRepositoryLocation = processModel.getRepositoryLocation();
    }

    /**
     * Server folder fixed at construction; every per-key process subfolder and the results entry
     * are placed under it.
     */
    RepositoryLocation getStorageFolder() {
        return storageFolder;
    }

    @Override
    public void addProcess(AnalyticsProcess analyticsProcess) {
        allProcesses.add(analyticsProcess);
    }

    @Override
    public int getNumberOfProcesses() {
        return allProcesses.size();
    }

    @Override
    public void stop() {
        // Not implemented
    }

    /**
     * Reports false whether or not a submission thread is currently working.
     */
    @Override
    public boolean isRunning() {
        return false;
    }

    @Override
    public void start() {
        // Repository copying and job scheduling run on a ProgressThread, so every panel update is
        // posted back with invokeLater.
        new ProgressThread("auto_model.submit_job") {

            @Override
            public void run() {
                String inputDataPath = null;
                try {
                    // The copy has to succeed before anything is submitted, because each process
                    // is rewritten to read the data from the relative path returned here.
                    inputDataPath = copyInputDataIfNecessary();
                } catch (MalformedRepositoryLocationException | RepositoryException e) {
                    LogService.getRoot()
                            .log(Level.WARNING, "Error when copying input data to remote repository", e);
                    SwingUtilities.invokeLater(() -> wizardResultsPanel.errorDuringSubmissionOfRemoteProcesses());
                    // Cleared so a later start does not submit the same processes again.
                    allProcesses.clear();
                    return;
                }

                List<AnalyticsProcess> processesForResultStorage = new LinkedList<>();

                // A failed submission returns null, which is only logged inside submitJob; that
                // process is left out of the stored results and the loop continues with the rest.
                for (AnalyticsProcess process : allProcesses) {
                    String jobID = pushProcessToServer(process, inputDataPath);
                    if (jobID != null) {
                        processesForResultStorage.add(process);
                    }
                }
                try {
                    // Runs even when no job was accepted, so an empty results entry can be
                    // written; true also puts the storage folder at the front of the
                    // recent-results list.
                    ResultPersistence.storeAutoModelResults(processModel, processesForResultStorage, storageFolder, true);
                } catch (RepositoryException e) {
                    LogService.getRoot().log(Level.WARNING,
                            "Cannot write list of analytics processes for result persistence", e);
                    SwingUtilities.invokeLater(() -> wizardResultsPanel.errorDuringSubmissionOfRemoteProcesses());
                    return;
                } finally {
                    // In finally so the list is emptied whether storing the results succeeded or
                    // threw.
                    allProcesses.clear();
                }

                SwingUtilities.invokeLater(() -> wizardResultsPanel.finishSubmissionOfRemoteProcesses());
            }

        }.start();
    }

    /**
     * Returns the server job ID, or null if storing or scheduling failed; on success it also
     * records where the process XML was stored so the process can be found later.
     */
    private String pushProcessToServer(AnalyticsProcess analyticsProcess, String inputDataPath) {
        //Prepare process for remote execution
        analyticsProcess.prepareRun();
        com.solrevex.Process process = analyticsProcess.getProcess();

        // Points the process's data reading at the copy placed in the storage folder.
        ResultsStorer.updatePathToDataSet(process, inputDataPath);

        //Connect output ports with outputs in repository
        List<InputPort> outputPorts = process.getRootOperator().getSubprocess(0).getInnerSinks().getAllPorts();
        // Every inner sink port except the last gets the output repository location at its index,
        // named after the string form of its connected source; with four sink ports, indices 0, 1
        // and 2 are set.
        for (int outputPortCounter = 0; outputPortCounter < outputPorts.size() - 1; outputPortCounter++) { // Skip the last port
            String contextPortName = outputPorts.get(outputPortCounter).getSource().toString();
            process.getContext().setOutputRepositoryLocation(outputPortCounter, contextPortName);
        }

        //Write XML of process to remote location
        String processXML = process.getRootOperator().getXML(false, null);
        String submittedJobId = submitJob(processXML, analyticsProcess.getKey());
        if (submittedJobId == null) {
            return null;
        } else {
            LogService.getRoot().log(Level.INFO, "Auto Model job (" + analyticsProcess.getKey()
                    + ") submitted for remote execution, job ID: " + submittedJobId);

            RepositoryLocation processStorageLocation = null;
            try {
                // Builds storageFolder/key/process, the same place submitJob stored the XML under.
                processStorageLocation = new RepositoryLocationBuilder().withExpectedDataEntryType(ProcessEntry.class)
                        .buildFromAbsoluteLocation(
                                storageFolder.getAbsoluteLocation() + "/" + analyticsProcess.getKey() + "/" + "process");
            } catch (MalformedRepositoryLocationException e) {
                LogService.getRoot().log(Level.WARNING, "Cannot remember process storage location for remote execution: " + e.getMessage());
            }

            // If the location could not be built, only a warning is logged and the job ID is still
            // returned, but the process gets no stored location.
            if (processStorageLocation != null) {
                analyticsProcess.setStoredProcessLocation(processStorageLocation);
            }

            return submittedJobId;
        }
    }

    /**
     * Stores the XML as an entry named "process" in the folder for this key, then schedules that
     * entry on the queue; any IOException or RepositoryException is logged and turned into a null
     * job ID.
     */
    private String submitJob(String processXML, String analyticProcessKey) {
        // The scheduler gets a repository-relative path: the "//" plus repository-name prefix is
        // removed from the absolute location, so "//Server/home/am" in repository "Server" becomes
        // "/home/am" and the job targets "/home/am/KEY/process".
        String baseLocation = storageFolder.getAbsoluteLocation().replace("//" + storageFolder.getRepositoryName(), "");
        String location = baseLocation + "/" + analyticProcessKey;

        try {
            Folder folder = createFolderForKey(analyticProcessKey);
            ResultsStorer.storeProcessInFolder("process", folder, processXML);
            JobScheduleInformation jobInformation = remoteRepository.getClient()
                    .scheduleJob(location + "/" + "process", queueName,
                            null, null, null, null, null, null, null);
            return jobInformation.getId();
        } catch (IOException | RepositoryException e) {
            LogService.getRoot().log(Level.WARNING, "Error when submitting job to the AI Hub", e);
            return null;
        }
    }

    /**
     * Returns the existing subfolder named after the key, or creates it after creating the storage
     * folder chain. If the location cannot be built, it creates the folder without first checking
     * whether one exists.
     */
    private Folder createFolderForKey(String analyticsProcessKey) throws RepositoryException {
        RepositoryLocation desiredLocation = null;
        try {
            desiredLocation = new RepositoryLocationBuilder()
                    .withLocationType(RepositoryLocationType.FOLDER).buildFromAbsoluteLocation(
                            storageFolder.getAbsoluteLocation() + "/" + analyticsProcessKey);
        } catch (MalformedRepositoryLocationException e) {
            LogService.getRoot().log(Level.WARNING, "Cannot check for the desired folder in the remote storage folder.");
        }

        if (desiredLocation != null) {
            // reuse the folder if it already exists
            Folder desiredFolder = desiredLocation.locateFolder();
            Folder result;
            if (desiredFolder == null) {
                result = storageFolder.createFoldersRecursively().createFolder(analyticsProcessKey);
            } else {
                result = desiredFolder;
            }
            return result;
        } else {
            return storageFolder.createFoldersRecursively().createFolder(analyticsProcessKey);
        }
    }

    /**
     * Copies the input data entry into the storage folder, creating that folder if needed. Returns
     * "../" plus the entry name, which is the path from a per-key process folder back to the copy;
     * an input named "churn" yields "../churn".
     */
    private String copyInputDataIfNecessary() throws MalformedRepositoryLocationException, RepositoryException {
        RepositoryLocation inputLocation = new RepositoryLocationBuilder().withExpectedDataEntryType(IOObjectEntry.class).buildFromAbsoluteLocation(inputRepositoryLocation);
        RepositoryManager.getInstance(null).copy(inputLocation, storageFolder.createFoldersRecursively(), null, true, null);
        return "../" + inputLocation.getName();
    }
}
