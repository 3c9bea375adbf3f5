package com.solrevex.extension.mdm.logging;

import com.solrevex.extension.mdm.tools.DateValue;

import java.util.Map;

/**
 * Summarizes the information for the MDM dashboard overview.
 */
public class OverviewStatistics {

    /**
     * A map that gives for every active deployment (its id) the number of scoring calls for every date.
     */
    private Map<String, DateValue[]> activeDeploymentScores;

    /**
     * The total number of scores for all deployments.
     */
    private long totalScores;

    /**
     * Constructor.
     *
     * @param totalScores total number of scores
     * @param activeDeploymentScores number of scores per date for each active deployment
     */
    OverviewStatistics(long totalScores, Map<String, DateValue[]> activeDeploymentScores) {
        // The map is stored and returned by reference, so changes made through the getter alter
        // the instance held in LoggingCache.
        this.totalScores = totalScores;
        this.activeDeploymentScores = activeDeploymentScores;
    }

    //Getters

    public long getTotalScores() {
        return totalScores;
    }

    /**
     * The keys are only the deployments that were active when the statistics were computed.
     */
    public Map<String, DateValue[]> getDeploymentScores() {
        return activeDeploymentScores;
    }

}
