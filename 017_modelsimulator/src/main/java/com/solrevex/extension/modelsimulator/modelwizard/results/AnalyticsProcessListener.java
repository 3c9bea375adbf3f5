package com.solrevex.extension.modelsimulator.modelwizard.results;

import com.solrevex.operator.IOContainer;

/**
 * Listener for the execution of an {@link AnalyticsProcess}.
 */
public interface AnalyticsProcessListener {

    /**
     * Called when the given process starts running.
     */
    void processStarted(AnalyticsProcess process);

    void processEnded(AnalyticsProcess process, IOContainer results);

    /**
     * Receives the throwable that stopped the process.
     */
    void processError(AnalyticsProcess process, Throwable error);
}
