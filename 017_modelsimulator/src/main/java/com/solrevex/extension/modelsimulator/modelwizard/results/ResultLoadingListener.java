/*
 * Callbacks for result-loading progress: total step count, start and end of each indexed, named
 * step, and overall completion.
 */
package com.solrevex.extension.modelsimulator.modelwizard.results;

public interface ResultLoadingListener {

    void startLoading(int numberOfSteps);

    void startStep(int index, String name);

    void finishedStep(int index, String name);

    void finishedLoading();
}
