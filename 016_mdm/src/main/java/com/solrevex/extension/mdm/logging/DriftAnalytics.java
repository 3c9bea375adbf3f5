package com.solrevex.extension.mdm.logging;

import com.solrevex.example.AttributeWeights;
import com.solrevex.extension.jdbc.tools.jdbc.DatabaseHandler;
import com.solrevex.extension.mdm.Deployment;
import com.solrevex.extension.modelsimulator.preparation.statistics.MatchCalculator;
import com.solrevex.repository.RepositoryLocation;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Singleton for analytics of drift.
 *
 */
public class DriftAnalytics {


	/**
	 * The instance is created lazily in the synchronized getInstance. All public methods
	 * synchronize on it, so drift queries run one at a time.
	 */
	private static DriftAnalytics INSTANCE = null;


	private DriftAnalytics() {}


	/**
	 * Returns the drift statistics for the given deployment.
	 *
	 * @param deployment
	 *            the deployment with all required fields set (e.g., location)
	 * @param weights
	 *            the weights to use
	 *
	 * @throws LoggingException
	 *             if something went wrong
	 * @throws SQLException
	 *             if database access fails
	 * @return the drift statistics, or {@code null} if no deployment is given or it is not monitored
	 */
	public synchronized DriftStatistics getDriftStatistics(Deployment deployment, AttributeWeights weights)
			throws LoggingException, SQLException {
		// A null deployment and an unmonitored deployment both return null before any database
		// access.
		if (deployment == null) {
			return null;
		}

		if (!deployment.getDeploymentLocation().isMonitoring()) {
			return null;
		}

		// first try to look it up in the cache.
		DriftStatistics cachedStatistics = MDMLogging.getInstance().getCache().getDriftStatistics(deployment);
		// The cache lookup uses only the deployment. A cached result keeps the weights from the
		// call that built it, and the weights passed now are ignored.
		if (cachedStatistics != null) {
			return cachedStatistics;
		}

		// All four queries share one handler. The handler is closed when the block ends, including
		// when a query throws.
		try (DatabaseHandler databaseHandler = MDMLogging.getInstance().getConnectedDBHandler(
				deployment.getDeploymentLocation().getLoggingDBConnection().getRepositoryLocation())) {
			// collect nominal attribute counts
			Map<String, Map<String, Integer>> nominalCounts = getNominalCounts(databaseHandler, deployment,
					"rm_mdm_distribution_nominal");
			Map<String, Map<String, Integer>> initialNominalCounts = getNominalCounts(databaseHandler, deployment,
					"rm_mdm_initial_distribution_nominal");

			// collect numerical sum, sum of squares and count
			Map<String, NumericalDistribution> numericalDistributions = getNumericalDistributions(databaseHandler,
					deployment, "rm_mdm_distribution_numerical");
			Map<String, NumericalDistribution> initialNumericalDistributions = getNumericalDistributions(databaseHandler,
					deployment, "rm_mdm_initial_distribution_numerical");


			DriftStatistics driftStatistics = new DriftStatistics(nominalCounts, initialNominalCounts,
					numericalDistributions, initialNumericalDistributions, weights);

			// The result is cached, so later calls for this deployment skip the database until the
			// cache drops it.
			MDMLogging.getInstance().getCache().addDriftStatistics(deployment, driftStatistics);

			return driftStatistics;
		}
	}

	/**
	 * Returns the nominal counts for the deployment stored in the table with the given name.
	 *
	 * @param databaseHandler
	 *            the connection to use
	 * @param deployment
	 *            the deployment to get the information for
	 * @param tableName
	 *            the table name to query
	 * @throws SQLException
	 *             if database access fails
	 * @return the nominal distributions for the attributes in the deployment
	 */
	private synchronized Map<String, Map<String, Integer>> getNominalCounts(DatabaseHandler databaseHandler,
			Deployment deployment, String tableName) throws SQLException {
		// tableName goes straight into the SQL text, so callers pass only the fixed table names
		// used in this class. The deployment id is the single bound parameter.
		String query = "SELECT attribute, value, count FROM " + tableName + " WHERE "
				+ tableName + "." + "deployment_id" + " = ?";

		Map<String, Map<String, Integer>> counts = new HashMap<>();

		try (PreparedStatement statement = databaseHandler.createPreparedStatement(query, false)) {
			statement.setString(1, deployment.getID());

			try (ResultSet resultSet = statement.executeQuery()) {
				while (resultSet.next()) {
					String attributeName = resultSet.getString("attribute");
					String attributeValue = resultSet.getString("value");
					// JDBC returns 0 for an SQL NULL count.
					int count = resultSet.getInt("count");
					// store the value

					Map<String, Integer> attributeCounts = counts.get(attributeName);
					if (attributeCounts == null) {
						attributeCounts = new HashMap<>();
						counts.put(attributeName, attributeCounts);
					}
					// If several rows share an attribute and value, the last row read overwrites
					// the earlier count.
					attributeCounts.put(attributeValue, count);
				}
			}
		}

		return counts;

	}


	/**
	 * Returns the numerical distributions for the deployment stored in the table with the given name.
	 *
	 * @param databaseHandler
	 *            the connection to use
	 * @param deployment
	 *            the deployment to get the information for
	 * @param tableName
	 *            the table name to query
	 * @throws SQLException
	 *             if database access fails
	 * @return the numerical distributions of the deployment
	 */
	private synchronized Map<String, NumericalDistribution> getNumericalDistributions(DatabaseHandler databaseHandler,
			Deployment deployment, String tableName) throws SQLException {
		String query = "SELECT attribute, sum, sum_squares, count FROM "
				+ tableName + " WHERE "
				+ tableName + "." + "deployment_id" + " = ?";

		Map<String, NumericalDistribution> distributions = new HashMap<>();

		try (PreparedStatement statement = databaseHandler.createPreparedStatement(query, false)) {
			statement.setString(1, deployment.getID());

			try (ResultSet resultSet = statement.executeQuery()) {
				while (resultSet.next()) {
					String attributeName = resultSet.getString("attribute");
					double sum = resultSet.getDouble("sum");
					double sumSquares = resultSet.getDouble("sum_squares");
					long count = resultSet.getLong("count");
					// If several rows share an attribute, the last row read replaces the earlier
					// distribution.
					distributions.put(attributeName, new NumericalDistribution(sum, sumSquares, count));
				}
			}
		}

		return distributions;
	}

	/**
	 * Returns the max drift of a deployment.
	 *
	 * @param connectionLocation
	 *            location to the database connection
	 * @param deployment
	 *            the deployment with all required fields set (e.g., location)
	 *
	 *
	 * @throws LoggingException
	 *             if something went wrong
	 * @throws SQLException
	 *             if database access fails
	 * @return the max drift
	 */
	public synchronized double getMaxDrift(RepositoryLocation connectionLocation, Deployment deployment)
			throws LoggingException, SQLException {
		// The return type is primitive, so a missing deployment yields NaN rather than null.
		if (deployment == null) {
			return Double.NaN;
		}


		// Unlike getDriftStatistics, this checks no monitoring flag and uses no cache. The
		// connection location is given by the caller.
		try (DatabaseHandler databaseHandler = MDMLogging.getInstance()
				.getConnectedDBHandler(connectionLocation)) {

			//  nominal attribute counts
			Map<String, Map<String, Integer>> nominalCounts = getNominalCounts(databaseHandler, deployment,
					"rm_mdm_distribution_nominal");
			Map<String, Map<String, Integer>> initialNominalCounts = getNominalCounts(databaseHandler, deployment,
					"rm_mdm_initial_distribution_nominal");

			// numerical sum, sum of squares and count
			Map<String, NumericalDistribution> numericalDistributions = getNumericalDistributions(databaseHandler,
					deployment, "rm_mdm_distribution_numerical");
			Map<String, NumericalDistribution> initialNumericalDistributions = getNumericalDistributions(databaseHandler,
					deployment, "rm_mdm_initial_distribution_numerical");


			// Names come only from the initial tables. Attributes seen only in current data are
			// ignored, and a name in both initial maps is listed twice, which does not change the
			// maximum.
			List<String> attributeNames = new java.util.LinkedList<>();
			attributeNames.addAll(initialNominalCounts.keySet());
			attributeNames.addAll(initialNumericalDistributions.keySet());

			return getMaxDrift(attributeNames, nominalCounts, initialNominalCounts, numericalDistributions,
					initialNumericalDistributions);

		}
	}


	/**
	 * Returns the maximum drift of a deployment.
	 *
	 * @param attributeNames
	 *            the names of all attributes
	 * @param nominalCountsMap
	 *            the map with counts of nominal attributes
	 * @param initialNominalCountsMap
	 *            the map with initial counts of nominal attributes
	 * @param numericalDistributionsMap
	 *            the map with distributions of numerical attributes
	 * @param initialNumericalDistributionsMap
	 *            the map with initial distributions of numerical attributes
	 * @return the maximal drift
	 */
	private synchronized double getMaxDrift(List<String> attributeNames,
			Map<String, Map<String, Integer>> nominalCountsMap,
			Map<String, Map<String, Integer>> initialNominalCountsMap,
			Map<String, NumericalDistribution> numericalDistributionsMap,
			Map<String, NumericalDistribution> initialNumericalDistributionsMap) {

		// Starting at 0 means that with no comparable attributes the result is 0.0.
		double result = 0.0;

		for (String name : attributeNames) {
			Map<String, Integer> nominalCounts = nominalCountsMap.get(name);
			// An attribute counts as nominal only if it has current nominal counts. Otherwise it
			// goes to the numerical branch and is skipped when no distribution exists there.
			if (nominalCounts != null) {
				// nominal data
				Map<String, Integer> initialCounts = initialNominalCountsMap.get(name);
				if (initialCounts != null) {
					// Drift is one minus the match. A match of 0.8 gives a drift of 0.2.
					double drift = (1.0 - MatchCalculator.calculateNominalMatch(nominalCounts, initialCounts));
					result = Math.max(result, drift);
				}
			}
			else {
				// numerical data
				NumericalDistribution distribution = numericalDistributionsMap.get(name);
				if (distribution == null) {
					continue;
				}
				NumericalDistribution initialDistibution = initialNumericalDistributionsMap.get(name);
				if (initialDistibution == null) {
					// cannot compute match;
					continue;
				}
				double mu1 = distribution.getMean();
				double sigma1 = distribution.getStandardDeviation();
				double mu2 = initialDistibution.getMean();
				double sigma2 = initialDistibution.getStandardDeviation();
				// Only mean and standard deviation of each side feed the numerical overlap.
				double overlap = MatchCalculator.calculateNumericalMatch(mu1, sigma1, mu2, sigma2);
				double drift = (1.0 - overlap);
				result = Math.max(result, drift);
			}
		}

		return result;
	}

	/**
	 * @return the singleton instance of this class
	 */
	public static synchronized DriftAnalytics getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new DriftAnalytics();
		}
		return INSTANCE;
	}

}
