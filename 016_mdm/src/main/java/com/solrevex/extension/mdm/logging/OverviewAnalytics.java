package com.solrevex.extension.mdm.logging;

import com.solrevex.extension.jdbc.tools.jdbc.DatabaseHandler;
import com.solrevex.extension.mdm.Deployment;
import com.solrevex.extension.mdm.DeploymentLocation;
import com.solrevex.extension.mdm.tools.DateValue;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class collects information for the dashboard overview.
 *
 * It is a singleton class and can be accessed by {@link #getInstance()}.
 */
public class OverviewAnalytics {

    /**
     * Single instance of {@link OverviewAnalytics} for the current session.
     */
    private static OverviewAnalytics INSTANCE;

    /**
     * Creates a new {@link OverviewAnalytics} object.
     */
    private OverviewAnalytics() {
    }

    /**
     * Returns null for a null or non-monitoring location. Otherwise the cached overview is
     * returned while it is fresh, even if it was computed for other deployments or another
     * numberOfDaysBack. Because the method is synchronized on the singleton, a caller that waited
     * behind a computation gets that cached result.
     */
    public synchronized OverviewStatistics getOverviewStatistics(
            DeploymentLocation location,
            List<Deployment> deployments,
            int numberOfDaysBack)
            throws LoggingException, SQLException {

        if (location == null) {
            return null;
        }

        // statistics for a non-monitoring location should not be computed.
        if (!location.isMonitoring()) {
            return null;
        }

        // check if overview statistics are cached
        OverviewStatistics cachedStatistics = MDMLogging.getInstance().getCache().getOverviewStatistics();
        // The cache is consulted only after the location checks, so non-monitoring locations never
        // receive a cached overview.
        if (cachedStatistics != null) {
            return cachedStatistics;
        }

        // Try-with-resources closes the handler even when a query throws. The exception then
        // propagates and nothing is cached.
        try (DatabaseHandler databaseHandler = MDMLogging.getInstance().getConnectedDBHandler(
                location.getLoggingDBConnection().getRepositoryLocation()))
        {

            // Statistics: number of total scores in this location
            long totalScores = getTotalScores(databaseHandler, location);

            // Statistics: number of scores for each active deployment per day.
            Map<String, DateValue[]> scoresPerActiveDeployment = getScoresPerDayForDeployments(databaseHandler, deployments, numberOfDaysBack);

            // create new overview statistics
            OverviewStatistics overviewStatistics = new OverviewStatistics(totalScores, scoresPerActiveDeployment);

            // add statistics to cache
            MDMLogging.getInstance().getCache().setOverviewStatistics(overviewStatistics);

            return overviewStatistics;

        }

    }

    //-------------------------------------
    //---------- Basic overview -----------
    //-------------------------------------

    /**
     * Returns the number of total scores in the given {@link DeploymentLocation}.
     *
     * @param databaseHandler The {@link DatabaseHandler}.
     * @param location The {@link DeploymentLocation}.
     * @return The number of total scores in the given {@link DeploymentLocation}.
     * @throws SQLException If the the interaction with the database fails.
     */
    private synchronized long getTotalScores(DatabaseHandler databaseHandler, DeploymentLocation location) throws SQLException{
        // The total is the classification count plus the regression count. Each query follows
        // score to model to deployment and filters on location ID, so scores without matching
        // model and deployment rows are not counted.
        long totalScores = 0;

        // check the classification scores table
        String query = "SELECT COUNT(1) FROM "
                + "rm_mdm_scores_classification, rm_mdm_models, rm_mdm_deployments "
                + "WHERE rm_mdm_scores_classification.model_id = rm_mdm_models.id "
                + "AND rm_mdm_models.deployment_id = rm_mdm_deployments.id "
                + "AND rm_mdm_deployments.location_id = ?";

        try (PreparedStatement statement = databaseHandler.createPreparedStatement(query, false)) {
            // The location ID is bound as a parameter, not concatenated into the SQL.
            statement.setString(1, location.getID());
            try(ResultSet set = statement.executeQuery()) {
                // COUNT returns a single row. If no row comes back, this table adds 0.
                if (set.next()) {
                    totalScores += set.getLong(1);
                }
            }
        }

        // check the regression scores table
        query = "SELECT COUNT(1) FROM "
                + "rm_mdm_scores_regression, rm_mdm_models, rm_mdm_deployments "
                + "WHERE rm_mdm_scores_regression.model_id = rm_mdm_models.id "
                + "AND rm_mdm_models.deployment_id = rm_mdm_deployments.id "
                + "AND rm_mdm_deployments.location_id = ?";

        try (PreparedStatement statement = databaseHandler.createPreparedStatement(query, false)) {
            statement.setString(1, location.getID());
            try(ResultSet set = statement.executeQuery()) {
                if (set.next()) {
                    totalScores += set.getLong(1);
                }
            }
        }

        return totalScores;
    }

    //-------------------------------------
    //------------ Scores graph -----------
    //-------------------------------------

    /**
     * This method computes the number of scores per day of all active deployments among the given deployments,
     * using the given {@link DatabaseHandler}.
     *
     * @param databaseHandler The {@link DatabaseHandler} the scoring information is stored in.
     * @param deployments The deployments to consider.
     * @param numberOfDays The number of days the scoring counts should be computed for.
     * @return A map that gives for every active deployment ID a datevalue array with the scores of the deployment in
     *         the past numberOfDays days.
     * @throws SQLException If the scoring counts cannot be computed.
     */
    private synchronized Map<String, DateValue[]> getScoresPerDayForDeployments(DatabaseHandler databaseHandler, List<Deployment> deployments, int numberOfDays)
            throws SQLException {

        Map<String, DateValue[]> result = new HashMap<>();
        // Inactive deployments get no key at all rather than an empty array. The list must be
        // non-null, and an empty list gives an empty map.
        for(Deployment deployment : deployments){
            // compute number of scores for active deployments.
            if(deployment.isActive()){
                // Each active deployment runs its own queries through the shared, already
                // connected handler.
                DateValue[] scoresPerDay = DeploymentAnalytics.getInstance().getScoresPerDay(deployment, databaseHandler, numberOfDays);
                result.put(deployment.getID(), scoresPerDay);
            }
        }

        return result;
    }

    //-------------------------------------
    //---------- Instance access ----------
    //-------------------------------------

    /**
     * Returns the single instance of this {@link OverviewAnalytics} object for the current SolreVex session.
     *
     * If there is no such object yet, a new instance is created.
     *
     * @return The single instance of this {@link OverviewAnalytics} object for the current SolreVex session.
     */
    public static synchronized OverviewAnalytics getInstance(){
        // Because the method is static synchronized, at most one instance is ever created.
        if(INSTANCE == null){
            INSTANCE = new OverviewAnalytics();
        }
        return INSTANCE;
    }


}
