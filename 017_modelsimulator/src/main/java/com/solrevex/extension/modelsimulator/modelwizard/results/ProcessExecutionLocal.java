package com.solrevex.extension.modelsimulator.modelwizard.results;

import com.solrevex.extension.modelsimulator.modelwizard.ModelWizardProcessModel;
import com.solrevex.h2o.ClusterManager;
import com.solrevex.operator.IOContainer;
import com.solrevex.tools.LogService;

import java.lang.management.ManagementPermission;
import java.security.AccessControlException;
import java.util.LinkedList;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

/**
 * Process execution on client side.
 */
public class ProcessExecutionLocal implements ProcessExecution, AnalyticsProcessListener {


    private WizardResultsPanel wizardResultsPanel;
    /**
     * Queue of processes not yet started. Each run removes its process from the front, so the size
     * drops as execution proceeds.
     */
    private LinkedList<AnalyticsProcess> allProcesses = new LinkedList<>();
    private AnalyticsProcess currentlyRunningProcess;
    private ResultsStorer resultsStorer = new ResultsStorer();


    /**
     * Processes run one at a time, each on its own thread. The next one is started from
     * processEnded or processError, which this object receives as the listener of the current
     * process.
     */
    ProcessExecutionLocal(WizardResultsPanel wizardResultsPanel) {
        this.wizardResultsPanel = wizardResultsPanel;
    }


    ResultsStorer getResultsStorer() {
        return resultsStorer;
    }


    @Override
    public void addProcess(AnalyticsProcess analyticsProcess) {
        allProcesses.add(analyticsProcess);
    }

    @Override
    public void stop() {
        // The queue is cleared as well, so a later end or error event from the stopped process
        // finds nothing left and finishes progress.
        if (currentlyRunningProcess != null) {
            currentlyRunningProcess.stopProcess();
        }
        allProcesses.clear();
        currentlyRunningProcess = null;
    }

    @Override
    public void start() {
        // Results of an earlier run are dropped before the first process starts.
        resultsStorer.clear();
        runNextProcess();

    }



    /**
     * Returns the total number of the processes.
     *
     * @return the number of processes
     */
    @Override
    public int getNumberOfProcesses() {
        // Counts only processes not yet taken from the queue, so it decreases once start() is
        // called.
        return allProcesses.size();
    }

    /**
     * Returns the results stored for the given process.
     *
     * @param analyticsProcess the process
     * @return the stored results
     */
    IOContainer getResults(AnalyticsProcess analyticsProcess) {
        return resultsStorer.getResults(analyticsProcess);
    }

    @Override
    public synchronized void processStarted(AnalyticsProcess owner) {

    }

    @Override
    public boolean isRunning() {
        return currentlyRunningProcess != null;
    }

    @Override
    public synchronized void processEnded(AnalyticsProcess owner, IOContainer results) {
        // Results are stored before the next process starts. The result handler runs later on the
        // EDT and may run while the next process is already going.
        resultsStorer.addResults(owner, results);
        wizardResultsPanel.nextStepInProgress();
        SwingUtilities.invokeLater(() -> {
            // result handling is done on the EDT
            owner.getResultHandler().handleProcessResults(owner, results, wizardResultsPanel);
        });

        runNextProcess();
    }

    @Override
    public synchronized void processError(AnalyticsProcess owner, Throwable e) {
        wizardResultsPanel.nextStepInProgress();
        wizardResultsPanel.handleProcessError(owner, e);

        runNextProcess();
    }

    private synchronized void runNextProcess() {
        // An empty queue ends the run and reports finished progress with true.
        if (allProcesses.size() <= 0) {
            currentlyRunningProcess = null;
            wizardResultsPanel.finishProgress(true);

        } else {
            currentlyRunningProcess = allProcesses.removeFirst();
            // The listener must be attached before the worker thread starts, otherwise the end or
            // error event would not reach this queue.
            currentlyRunningProcess.addAnalyticsProcessListener(this);


            // Nothing notifies this lock, so each wait below is simply a pause of up to one
            // second.
            Object waitingLock = new Object();
            AnalyticsProcess process = currentlyRunningProcess;
            new Thread(() -> {
                // check for starting H2O cluster if necessary
                ModelWizardProcessModel.ModelType modelType = process.getModelType();
                if (modelType != null && modelType.isUsingH2O() && !ClusterManager.isClusterStarted()) {

                    // to minimize impact on first H2O-based running AutoModel, run the following code
                    // (permission check and starting a local cluster)
                    boolean canStart = false;
                    try {

                        SecurityManager securityManager = System.getSecurityManager();
                        securityManager.checkPermission(new ManagementPermission("monitor")); // assert the client is allowed to run this code


                        // if we reach this, we have the permission and can start the cluster
                        canStart = true;
                    } catch (AccessControlException e) {
                        LogService.getRoot().log(Level.WARNING, "Cannot start H2O cluster due to security restrictions: " + e.getMessage());
                    }

                    if (canStart) {
                        LogService.getRoot().log(Level.INFO, "Start H2O local cluster before Auto Model run to reduce impact on run times.");
                        ClusterManager.startCluster();
                        // check for running cluster, try for a few seconds
                        boolean notStarted = true;
                        int maxCounter = 0;
                        while (notStarted) {
                            try {
                                synchronized (waitingLock) {
                                    waitingLock.wait(1000L);
                                }

                            } catch (InterruptedException e) {
                                LogService.getRoot().log(Level.WARNING, "Problem while waiting for H2O cluster start.");
                                // restore the interrupted status
                                Thread.currentThread().interrupt();
                                notStarted = false;
                            }

                            // check cluster
                            if (ClusterManager.isClusterStarted()) {
                                // stop busy waiting
                                notStarted = false;
                            }

                            // The cluster is checked twelve times (counter 0 to 11), so the wait
                            // is about twelve seconds at most before the process runs anyway.
                            if (maxCounter > 10) {
                                notStarted = false;
                                LogService.getRoot().log(Level.INFO, "Stop waiting for H2O cluster to start...");
                            }
                            maxCounter++;
                        }
                        LogService.getRoot().log(Level.INFO, "H2O cluster successfully started for Auto Model process.");
                    }
                }


                // a stop during the wait has already ended this run
                if (process != currentlyRunningProcess) {
                    return;
                }

                // Async execution of process
                process.prepareRun();
                // fire the started event before the process is run
                process.notifyProcessStarted();
                IOContainer results;
                try {
                    results = process.getProcess().run();
                } catch (Throwable e) {
                    LogService.getRoot().log(Level.WARNING, "Problem during Auto Model execution: " + e.getMessage(), e);
                    process.notifyProcessError(e);
                    return;
                }
                process.notifyProcessEnded(results);
            }).start();

        }
    }
}
