package com.solrevex.extension.modelsimulator.modelwizard.results;

/**
 * A process execution is responsible for running a list of {@link AnalyticsProcess}es one after the other.
 */
public interface ProcessExecution {

    /**
     * Add / creates a process to the list of process to run.  Does NOT automatically start the execution of the
     * process queue.  Call {@link #start()} to start it.
     *
     * @param analyticsProcess the process to run later
     */
    void addProcess(AnalyticsProcess analyticsProcess);


    /**
     * Total number of processes.
     *
     * @return number of processes
     */
    int getNumberOfProcesses();

    /**
     * Start the process queue.
     */
    void start();


    /**
     * Stop the process queue.
     */
    void stop();

    /**
     * Whether a process is still running or not.
     *
     * @return {@code true} if a process is currently running; {@code false} else
     */
    boolean isRunning();



}
