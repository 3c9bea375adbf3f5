/*
 * Computes monitoring statistics for one model deployment from its logging database: score counts,
 * error rates and average response times over a look-back window, plus 24 hourly buckets for the
 * last day. getDeploymentStatistics is the main entry point. It checks the shared cache in
 * MDMLogging, opens one database handler, runs every per-day, per-hour and per-model query through
 * that handler, and caches and returns the combined DeploymentStatistics. The three smaller public
 * methods each open their own handler for the location they are given and compute a single number
 * without touching the cache. Every query picks the classification or regression tables from the
 * deployment's model type, and every window starts at getStartDate, which is computed from the
 * current local time.
 */
package com.solrevex.extension.mdm.logging;

import com.solrevex.extension.jdbc.tools.jdbc.DatabaseHandler;
import com.solrevex.extension.mdm.Deployment;
import com.solrevex.extension.mdm.Model;
import com.solrevex.extension.mdm.tools.DateConfusionMatrix;
import com.solrevex.extension.mdm.tools.DateValue;
import com.solrevex.extension.modelsimulator.modelwizard.results.AnalyticsProcess;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Collection of methods that calculate various statistics for a model deployment.
 */
public class DeploymentAnalytics {


	/**
	 * Lazily created by getInstance; the static synchronized accessor makes creation happen once
	 * even with concurrent first calls.
	 */
	private static DeploymentAnalytics INSTANCE;

	/**
	 * Private so getInstance is the only way to obtain the shared analytics object.
	 */
	private DeploymentAnalytics() {
	}

	/**
	 * Returns the statistics for a deployment.
	 *
	 * @param deployment the deployment to evaluate.
	 * @param numberOfDaysBack the number of days to look back.
	 * @return stats for the deployment.
	 *
	 */
	public synchronized DeploymentStatistics getDeploymentStatistics(Deployment deployment, int numberOfDaysBack) throws LoggingException, SQLException, RepositoryException {
		// A null deployment yields null rather than an exception, so callers must handle a null
		// result.
		if (deployment == null) {
			return null;
		}

		// Deployments whose location has monitoring switched off also return null, before the
		// cache or the database is touched.
		if (!deployment.getDeploymentLocation().isMonitoring()) {
			return null; // this deployment has no monitoring
		}

		// A cache hit returns before the database connection is opened, so none of the queries
		// below run. The cache is keyed by the deployment alone, so a result stored for a
		// different numberOfDaysBack is not used and is replaced below.
		DeploymentStatistics cachedStatistics = MDMLogging.getInstance().getCache().getDeploymentStatistics(deployment);
		if (cachedStatistics != null && cachedStatistics.getNumberOfDays() == numberOfDaysBack) {
			return cachedStatistics;
		}

		// The try-with-resources closes the handler after all queries, including when one of them
		// throws. In that case nothing is cached, because the cache write below is never reached.
		try (DatabaseHandler databaseHandler = MDMLogging.getInstance().getConnectedDBHandler(deployment.getDeploymentLocation().getLoggingDBConnection().getRepositoryLocation())) {
			long totalScores = getTotalScores(deployment, databaseHandler, numberOfDaysBack);
			DateValue[] scoresForLastMonth = getScoresPerDay(deployment, databaseHandler, numberOfDaysBack);
			Map<String, Double> averageErrors = getErrorsForModels(deployment, databaseHandler, numberOfDaysBack);
			DateValue[] errorsForLastMonth = getErrorsPerDay(deployment, databaseHandler, numberOfDaysBack);
			Map<String, Double> responseTimes = getResponseTimesForModels(deployment, databaseHandler, numberOfDaysBack);
			// The hourly series always covers the last 24 hours, whatever numberOfDaysBack is, so
			// the detail view for the last day is available for any window.
			DateValue[] scoresForLastDay = getScoresPerHour(deployment, databaseHandler);
			DateValue[] errorsForLastDay = getErrorsPerHour(deployment, databaseHandler);

			// if we need the current-day statistics, then fill the total scores from the hourly data in order to have meaningful data
			if (numberOfDaysBack <= 1) {
				// collect the data from the hours
				totalScores = 0;
				// count the total sum over the hours
				for (DateValue dv : scoresForLastDay) {
					// Only rows whose day-hour key matched one of the 24 buckets are counted here,
					// so this total can differ from the COUNT query's result for the same window.
					totalScores += dv.getValue();
				}
			}
			// These stay null for non-classification models, because confusion matrices exist only
			// for classification. DeploymentStatistics therefore receives null for regression
			// deployments.
			DateConfusionMatrix[] dailyConfusionMatrices = null;
			DateConfusionMatrix[] hourlyConfusionMatrices = null;
			if (AnalyticsProcess.ProcessType.CLASSIFICATION.equals(deployment.getModelType())) {
				dailyConfusionMatrices = PerformanceAnalytics.getInstance().getDailyConfusionMatrices(deployment, databaseHandler, numberOfDaysBack);
				hourlyConfusionMatrices = PerformanceAnalytics.getInstance().getHourlyConfusionMatrices(deployment, databaseHandler);
			}

			DeploymentStatistics deploymentStatistics = new DeploymentStatistics(numberOfDaysBack, totalScores, averageErrors, responseTimes, scoresForLastMonth, errorsForLastMonth, scoresForLastDay, errorsForLastDay, dailyConfusionMatrices, hourlyConfusionMatrices);
			// The cache entry replaces any earlier one for this deployment, which includes one
			// stored for a different window length.
			MDMLogging.getInstance().getCache().addDeploymentStatistics(deployment, deploymentStatistics);
			return deploymentStatistics;
		}
	}

	/**
	 * Counts all scores logged for the deployment's models after the window start, joining scores
	 * to models to filter by deployment. The first placeholder is the timestamp and the second the
	 * deployment ID, which is the reverse of the per-day queries. If the query returns no row, the
	 * result stays 0.
	 */
	private synchronized long getTotalScores(Deployment deployment, DatabaseHandler databaseHandler, int numberOfDaysBack) throws SQLException {
		long totalScores = 0;
		String totalScoresQuery;
		if (AnalyticsProcess.ProcessType.CLASSIFICATION.equals(deployment.getModelType())) {
			totalScoresQuery = "SELECT COUNT(1) FROM rm_mdm_scores_classification, rm_mdm_models WHERE rm_mdm_scores_classification.model_id = rm_mdm_models.id AND rm_mdm_scores_classification.timestamp > ? AND deployment_id = ?";
		} else {
			totalScoresQuery = "SELECT COUNT(1) FROM rm_mdm_scores_regression, rm_mdm_models WHERE rm_mdm_scores_regression.model_id = rm_mdm_models.id AND rm_mdm_scores_regression.timestamp > ? AND deployment_id = ?";
		}
		try (PreparedStatement totalScoresStatement = databaseHandler.createPreparedStatement(totalScoresQuery, false)) {
			// set the start date for the query
			totalScoresStatement.setTimestamp(1, getStartDate(numberOfDaysBack));
			totalScoresStatement.setString(2, deployment.getID());
			try (ResultSet resultSet = totalScoresStatement.executeQuery()) {
				if (resultSet.next()) {
					totalScores = resultSet.getLong(1);
				}
			}
		}
		return totalScores;
	}

	/**
	 * Builds one bucket per day of the window, pre-filled with 0.0, and overwrites each bucket
	 * with that day's COUNT from the database. Days without scores keep 0 rather than disappearing
	 * from the series.
	 */
	synchronized DateValue[] getScoresPerDay(Deployment deployment, DatabaseHandler databaseHandler, int numberOfDaysBack) throws SQLException {
		// map from string timestamp to scores that were counted over that timestamp
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		DateValue[] scoresForLastMonth = DateValue.createEmptyArrayForPastNDays(numberOfDaysBack, 0.0);
		// make a map to accelerate searching in it
		Map<String, DateValue> scoresForLastMonthMap = new HashMap<>();
		for (DateValue dv : scoresForLastMonth) {
			// The map key uses the same yyyy-MM-dd shape the query returns in its day column.
			// Lookup works only while both sides produce identical strings.
			scoresForLastMonthMap.put(simpleDateFormat.format(dv.getDate()), dv);
		}

		String scoresPerDayQuery;
		String dayColumnName;
		// check what table are we using
		if (AnalyticsProcess.ProcessType.CLASSIFICATION.equals(deployment.getModelType())) {
			scoresPerDayQuery = "SELECT day, COUNT(1) FROM rm_mdm_scores_classification, rm_mdm_models WHERE rm_mdm_scores_classification.model_id = rm_mdm_models.id AND deployment_id = ? AND timestamp > ? GROUP BY day";
			dayColumnName = "day";
		} else {
			scoresPerDayQuery = "SELECT day, COUNT(1) FROM rm_mdm_scores_regression, rm_mdm_models WHERE rm_mdm_scores_regression.model_id = rm_mdm_models.id AND deployment_id = ? AND timestamp > ? GROUP BY day";
			dayColumnName = "day";
		}
		try (PreparedStatement scoresPerDayStatement = databaseHandler.createPreparedStatement(scoresPerDayQuery, false)) {
			scoresPerDayStatement.setString(1, deployment.getID());
			scoresPerDayStatement.setTimestamp(2, getStartDate(numberOfDaysBack));
			try (ResultSet resultSet = scoresPerDayStatement.executeQuery()) {
				while (resultSet.next()) {
					// match the data to the fixed map
					// only check for the day field, if there are scores before the given days then we need to ignore them
					String day = resultSet.getString(dayColumnName);
					long scoreOnDay = resultSet.getLong(2);
					// Days returned by the database that have no bucket, for example rows just
					// inside the timestamp limit but formatted to a day outside the generated
					// range, are silently dropped.
					DateValue scoresForDay = scoresForLastMonthMap.get(day);
					if (scoresForDay != null) {
						// update the date value to the actual value
						scoresForDay.setValue(scoreOnDay);
					}
				}
			}
		}
		return scoresForLastMonth;
	}

	/**
	 * Same approach as getScoresPerDay, but with 24 hourly buckets keyed as yyyy-MM-dd-HH and
	 * grouped by both day and hour in SQL.
	 */
	private synchronized DateValue[] getScoresPerHour(Deployment deployment, DatabaseHandler databaseHandler) throws SQLException {
		// map from string timestamp to scores that were counted over that timestamp
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH");
		DateValue[] scoresForLastDay = DateValue.createEmptyArrayForPastNHours(24, 0.0);
		// make a map to accelerate searching in it
		Map<String, DateValue> scoresForLastDayMap = new HashMap<>();
		for (DateValue dv : scoresForLastDay) {
			scoresForLastDayMap.put(simpleDateFormat.format(dv.getDate()), dv);
		}

		String scoresPerHourQuery;
		String dayColumnName;
		String hourColumnName;
		// check what table are we using
		if (AnalyticsProcess.ProcessType.CLASSIFICATION.equals(deployment.getModelType())) {
			scoresPerHourQuery = "SELECT day, hour, COUNT(1) FROM rm_mdm_scores_classification, rm_mdm_models WHERE rm_mdm_scores_classification.model_id = rm_mdm_models.id AND deployment_id = ? AND timestamp > ? GROUP BY day, hour";
			dayColumnName = "day";
			hourColumnName = "hour";
		} else {
			scoresPerHourQuery = "SELECT day, hour, COUNT(1) FROM rm_mdm_scores_regression, rm_mdm_models WHERE rm_mdm_scores_regression.model_id = rm_mdm_models.id AND deployment_id = ? AND timestamp > ? GROUP BY day, hour";
			dayColumnName = "day";
			hourColumnName = "hour";
		}
		try (PreparedStatement scoresPerDayStatement = databaseHandler.createPreparedStatement(scoresPerHourQuery, false)) {
			scoresPerDayStatement.setString(1, deployment.getID());
			// A one-day start date matches the 24 hourly buckets, so rows older than a day are
			// excluded by the query itself.
			scoresPerDayStatement.setTimestamp(2, getStartDate(1));
			try (ResultSet resultSet = scoresPerDayStatement.executeQuery()) {
				while (resultSet.next()) {
					// match the data to the fixed map
					String day = resultSet.getString(dayColumnName);
					int hour = resultSet.getInt(hourColumnName);
					long scoreInHour = resultSet.getLong(3); // index 3 is the COUNT(1)
					// The hour arrives as an int, so it is zero-padded to match the HH pattern of
					// the bucket keys. Hour 7 on day string D becomes D-07, while hour 15 becomes
					// D-15.
					DateValue scoresForDay = scoresForLastDayMap.get(day + "-" + (hour < 10 ? "0" + hour : hour));
					if (scoresForDay != null) {
						// update the date value to the actual value
						scoresForDay.setValue(scoreInHour);
					}
				}
			}
		}
		return scoresForLastDay;
	}

	/**
	 * Returns one average error per model of the deployment, keyed by model ID. Models without
	 * matched actuals map to NaN.
	 */
	private synchronized Map<String, Double> getErrorsForModels(Deployment deployment, DatabaseHandler databaseHandler, int numberOfDaysBack) throws SQLException, RepositoryException {
		Map<String, Double> averageErrors = new HashMap<>();
		for (Model model : deployment.getModels()) {
			double averageError = getAverageErrorForModel(databaseHandler, deployment, model, numberOfDaysBack);
			averageErrors.put(model.getID(), averageError);
		}
		return averageErrors;
	}

	/**
	 * Joins the model's scores to actual values through the ID mapping table, within the window
	 * and deployment. For classification it returns the wrong-prediction rate; for regression it
	 * returns the mean relative error. NaN means there was no usable data, which keeps it apart
	 * from a genuine error of 0.
	 */
	private double getAverageErrorForModel(DatabaseHandler databaseHandler, Deployment deployment, Model model, int numberOfDaysBack) throws SQLException {
		double averageError = Double.NaN;
		if (AnalyticsProcess.ProcessType.CLASSIFICATION.equals(deployment.getModelType())) {
			String correctScoresQuery = "SELECT (prediction = actual) as correct, COUNT(1) FROM rm_mdm_scores_classification, rm_mdm_models, rm_mdm_id_mapping, rm_mdm_actuals_classification WHERE rm_mdm_scores_classification.model_id = rm_mdm_models.id AND rm_mdm_scores_classification.id = rm_mdm_id_mapping.id AND rm_mdm_id_mapping.user_id = rm_mdm_actuals_classification.user_id AND rm_mdm_scores_classification.model_id = ? AND rm_mdm_scores_classification.timestamp > ? AND rm_mdm_models.deployment_id = ? GROUP BY correct";
			try (PreparedStatement correctScoresStatement = databaseHandler.createPreparedStatement(correctScoresQuery, false)) {
				correctScoresStatement.setString(1, model.getID());
				correctScoresStatement.setTimestamp(2, getStartDate(numberOfDaysBack));
				correctScoresStatement.setString(3, deployment.getID());
				Map<Boolean, Long> counts = new HashMap<>();
				long sum = 0;
				try (ResultSet resultSet = correctScoresStatement.executeQuery()) {
					while (resultSet.next()) {
						boolean correct = resultSet.getBoolean("correct");
						long count = resultSet.getLong(2);
						sum += count;
						// SQL groups by the boolean outcome, so at most two rows arrive here: one
						// for correct and one for wrong predictions.
						counts.put(correct, count);
					}
				}
				Long errorCount = counts.get(false);
				// The rate is wrong / total. For example, 30 correct and 10 wrong rows give 10 /
				// 40 = 0.25. When no wrong rows exist, the result is 0.
				if (sum > 0) {
					averageError = (errorCount != null ? errorCount : 0) / (double) sum;
				} else {
					// No matched rows means there is no evidence at all, so NaN is returned
					// instead of 0.
					averageError = Double.NaN;
				}
			}
		} else {
			// The per-row error is |prediction - actual| divided by the larger of |actual| and
			// |prediction|. For prediction 8 and actual 10 this gives 2 / 10 = 0.2. NULLIF turns a
			// zero divisor, where both values are 0, into NULL, and SQL AVG skips such rows
			// instead of dividing by zero.
			String correctScoresQuery = "SELECT AVG(ABS(prediction - actual) / NULLIF(GREATEST(ABS(actual), ABS(prediction)), 0)) as relative_error FROM rm_mdm_scores_regression, rm_mdm_models, rm_mdm_id_mapping, rm_mdm_actuals_regression WHERE rm_mdm_scores_regression.model_id = rm_mdm_models.id AND rm_mdm_scores_regression.id = rm_mdm_id_mapping.id AND rm_mdm_id_mapping.user_id = rm_mdm_actuals_regression.user_id AND rm_mdm_scores_regression.model_id = ? AND rm_mdm_scores_regression.timestamp > ? AND rm_mdm_models.deployment_id = ?";
			try (PreparedStatement correctScoresStatement = databaseHandler.createPreparedStatement(correctScoresQuery, false)) {
				correctScoresStatement.setString(1, model.getID());
				correctScoresStatement.setTimestamp(2, getStartDate(numberOfDaysBack));
				correctScoresStatement.setString(3, deployment.getID());
				try (ResultSet resultSet = correctScoresStatement.executeQuery()) {
					if (resultSet.next()) {
						averageError = resultSet.getDouble("relative_error");
						// AVG returns NULL when no rows matched or every row was skipped;
						// getDouble would then read 0, so wasNull is checked to report NaN
						// instead.
						if (resultSet.wasNull()) {
							averageError = Double.NaN;
						}
					}
				}
				// Any infinite value the driver returns is mapped to NaN, so callers only ever see
				// finite values or NaN.
				if (Double.isInfinite(averageError)) {
					averageError = Double.NaN;
				}
			}
		}
		return averageError;
	}

	/**
	 * Per-day error series for the deployment, pre-filled with NaN so that days without matched
	 * actuals read as no data rather than zero error. Unlike getAverageErrorForModel, this filters
	 * score rows by the ACTIVE model state instead of a single model ID.
	 */
	private synchronized DateValue[] getErrorsPerDay(Deployment deployment, DatabaseHandler databaseHandler, int numberOfDaysBack) throws SQLException {
		// map from string timestamp to the error for that timestamp
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		DateValue[] errorsForLastMonth = DateValue.createEmptyArrayForPastNDays(numberOfDaysBack, Double.NaN);
		// make a map to accelerate searching in it
		Map<String, DateValue> errorsForLastMonthMap = new HashMap<>();
		for (DateValue dv : errorsForLastMonth) {
			errorsForLastMonthMap.put(simpleDateFormat.format(dv.getDate()), dv);
		}

		if (AnalyticsProcess.ProcessType.CLASSIFICATION.equals(deployment.getModelType())) {
			// The placeholders here are state, deployment and timestamp, in that order, and the
			// setters below must follow the same order.
			String correctScoresQuery = "SELECT (prediction = actual) as correct, COUNT(1), day FROM rm_mdm_scores_classification, rm_mdm_models, rm_mdm_id_mapping, rm_mdm_actuals_classification WHERE rm_mdm_scores_classification.model_id = rm_mdm_models.id AND rm_mdm_scores_classification.id = rm_mdm_id_mapping.id AND rm_mdm_id_mapping.user_id = rm_mdm_actuals_classification.user_id AND rm_mdm_scores_classification.model_state = ? AND rm_mdm_models.deployment_id = ? AND rm_mdm_scores_classification.timestamp > ? GROUP BY correct, day";
			// save all counts for each day
			Map<String, Map<Boolean, Long>> allCounts = new HashMap<>();
			try (PreparedStatement correctScoresStatement = databaseHandler.createPreparedStatement(correctScoresQuery, false)) {
				correctScoresStatement.setString(1, Model.Status.ACTIVE.toString());
				correctScoresStatement.setString(2, deployment.getID());
				correctScoresStatement.setTimestamp(3, getStartDate(numberOfDaysBack));
				try (ResultSet resultSet = correctScoresStatement.executeQuery()) {
					while (resultSet.next()) {
						Boolean correct = resultSet.getBoolean("correct");
						long count = resultSet.getLong(2);
						String day = resultSet.getString("day");
						// put the counts in the map. it's a map for each day with the Boolean in it
						Map<Boolean, Long> countsForDay = allCounts.get(day);
						if (countsForDay == null) {
							countsForDay = new HashMap<>();
							allCounts.put(day, countsForDay);
						}
						// Each day collects up to two entries, one for correct and one for wrong
						// predictions, which the next loop turns into a rate.
						countsForDay.put(correct, count);
					}
				}
			}
			// calculate averages and update the day fields
			for (Map.Entry<String, Map<Boolean, Long>> countEntry : allCounts.entrySet()) {
				// Days not present among the generated buckets are ignored, as in the score
				// series.
				DateValue dv = errorsForLastMonthMap.get(countEntry.getKey());
				if (dv != null) {
					Map<Boolean, Long> counts = countEntry.getValue();
					double countSum = 0;
					// calculate the total sum
					for (Long count : counts.values()) {
						countSum += count;
					}
					// if some scores exist for this day
					if (countSum > 0) {
						// days where predictions never were wrong have an error of 0
						Long correctCountLong = counts.get(false);
						if (correctCountLong != null) {
							// get the error of the day
							double averageErrorForDay = counts.get(false) / countSum;
							dv.setValue(averageErrorForDay);
						} else {
							dv.setValue(0.0);
						}
					} else {
						// Unreachable when every count is positive, but it keeps the NaN meaning
						// of the bucket for a day whose counts sum to 0.
						dv.setValue(Double.NaN);
					}
				}
			}
		} else {

			// This query binds state, timestamp and deployment, in a different order than the
			// classification query above, so the setters below follow this order.
			String correctScoresQuery = "SELECT AVG(ABS(prediction - actual) / NULLIF(GREATEST(ABS(actual), ABS(prediction)), 0)) as relative_error, day FROM rm_mdm_scores_regression, rm_mdm_models, rm_mdm_id_mapping, rm_mdm_actuals_regression WHERE rm_mdm_scores_regression.model_id = rm_mdm_models.id AND rm_mdm_scores_regression.model_state = ? AND rm_mdm_scores_regression.id = rm_mdm_id_mapping.id AND rm_mdm_id_mapping.user_id = rm_mdm_actuals_regression.user_id AND rm_mdm_scores_regression.timestamp > ? AND rm_mdm_models.deployment_id = ? GROUP BY day";
			// save all errors for each day
			Map<String, Double> allErrors = new HashMap<>();
			try (PreparedStatement correctScoresStatement = databaseHandler.createPreparedStatement(correctScoresQuery, false)) {
				correctScoresStatement.setString(1, Model.Status.ACTIVE.toString());
				correctScoresStatement.setTimestamp(2, getStartDate(numberOfDaysBack));
				correctScoresStatement.setString(3, deployment.getID());
				try (ResultSet resultSet = correctScoresStatement.executeQuery()) {
					while (resultSet.next()) {
						String day = resultSet.getString("day");
						double error = resultSet.getDouble("relative_error");
						// put the error in the map
						allErrors.put(day, error);
					}
				}
			}
			// update values
			for (Map.Entry<String, Double> countEntry : allErrors.entrySet()) {
				DateValue dv = errorsForLastMonthMap.get(countEntry.getKey());
				if (dv != null) {
					// The value read for each day is written into its bucket as is, with no NULL
					// or infinity handling like the one in getAverageErrorForModel.
					dv.setValue(countEntry.getValue());
				}
			}

		}
		return errorsForLastMonth;
	}

	/**
	 * Hourly version of getErrorsPerDay over the last 24 hours, with buckets pre-filled with NaN
	 * and keyed by the zero-padded day-hour string.
	 */
	private synchronized DateValue[] getErrorsPerHour(Deployment deployment, DatabaseHandler databaseHandler) throws SQLException {
		// map from string timestamp to the error for that timestamp
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH");
		DateValue[] errorsForLastDay = DateValue.createEmptyArrayForPastNHours(24, Double.NaN);
		// make a map to accelerate searching in it
		Map<String, DateValue> errorsForLastDayMap = new HashMap<>();
		for (DateValue dv : errorsForLastDay) {
			errorsForLastDayMap.put(simpleDateFormat.format(dv.getDate()), dv);
		}

		if (AnalyticsProcess.ProcessType.CLASSIFICATION.equals(deployment.getModelType())) {
			String correctScoresQuery = "SELECT (prediction = actual) as correct, COUNT(1), day, hour FROM rm_mdm_scores_classification, rm_mdm_models, rm_mdm_id_mapping, rm_mdm_actuals_classification WHERE rm_mdm_scores_classification.model_id = rm_mdm_models.id AND rm_mdm_scores_classification.id = rm_mdm_id_mapping.id AND rm_mdm_id_mapping.user_id = rm_mdm_actuals_classification.user_id AND rm_mdm_scores_classification.model_state = ? AND rm_mdm_models.deployment_id = ? AND rm_mdm_scores_classification.timestamp > ? GROUP BY correct, day, hour";
			// save all counts for each hour
			Map<String, Map<Boolean, Long>> allCounts = new HashMap<>();
			try (PreparedStatement correctScoresStatement = databaseHandler.createPreparedStatement(correctScoresQuery, false)) {
				correctScoresStatement.setString(1, Model.Status.ACTIVE.toString());
				correctScoresStatement.setString(2, deployment.getID());
				// The start date of one day back matches the 24 hourly buckets.
				correctScoresStatement.setTimestamp(3, getStartDate(1));
				try (ResultSet resultSet = correctScoresStatement.executeQuery()) {
					while (resultSet.next()) {
						Boolean correct = resultSet.getBoolean("correct");
						long count = resultSet.getLong(2);
						String day = resultSet.getString("day");
						int hour = resultSet.getInt("hour");
						// put the counts in the map. it's a map for each hour with the Boolean in it
						String dayHourString = day + "-" + (hour < 10 ? "0" + hour : hour);
						Map<Boolean, Long> countsForHour = allCounts.get(dayHourString);
						if (countsForHour == null) {
							countsForHour = new HashMap<>();
							allCounts.put(dayHourString, countsForHour);
						}
						countsForHour.put(correct, count);
					}
				}
			}
			// calculate averages and update the day-hour fields
			for (Map.Entry<String, Map<Boolean, Long>> countEntry : allCounts.entrySet()) {
				DateValue dv = errorsForLastDayMap.get(countEntry.getKey());
				if (dv != null) {
					Map<Boolean, Long> counts = countEntry.getValue();
					double countSum = 0;
					// calculate the total sum
					for (Long count : counts.values()) {
						countSum += count;
					}
					// if some scores exist for this hour
					if (countSum > 0) {
						// hours where predictions never were wrong have an error of 0
						Long correctCountLong = counts.get(false);
						if (correctCountLong != null) {
							// get the error of the hour
							double averageErrorForHour = counts.get(false) / countSum;
							dv.setValue(averageErrorForHour);
						} else {
							dv.setValue(0.0);
						}
					} else {
						dv.setValue(Double.NaN);
					}
				}
			}
		} else {
			String correctScoresQuery = "SELECT AVG(ABS(prediction - actual) / NULLIF(GREATEST(ABS(actual), ABS(prediction)), 0)) as relative_error, day, hour FROM rm_mdm_scores_regression, rm_mdm_models, rm_mdm_id_mapping, rm_mdm_actuals_regression WHERE rm_mdm_scores_regression.model_id = rm_mdm_models.id AND rm_mdm_scores_regression.model_state = ? AND rm_mdm_scores_regression.id = rm_mdm_id_mapping.id AND rm_mdm_id_mapping.user_id = rm_mdm_actuals_regression.user_id AND rm_mdm_scores_regression.timestamp > ? AND rm_mdm_models.deployment_id = ? GROUP BY day, hour";
			// save all errors for each hour
			Map<String, Double> allErrors = new HashMap<>();
			try (PreparedStatement correctScoresStatement = databaseHandler.createPreparedStatement(correctScoresQuery, false)) {
				correctScoresStatement.setString(1, Model.Status.ACTIVE.toString());
				// As in the daily regression query, the timestamp is the second placeholder and
				// the deployment ID the third.
				correctScoresStatement.setTimestamp(2, getStartDate(1));
				correctScoresStatement.setString(3, deployment.getID());
				try (ResultSet resultSet = correctScoresStatement.executeQuery()) {
					while (resultSet.next()) {
						String day = resultSet.getString("day");
						int hour = resultSet.getInt("hour");
						double error = resultSet.getDouble("relative_error");
						// put the error in the map
						String dayHourString = day + "-" + (hour < 10 ? "0" + hour : hour);
						allErrors.put(dayHourString, error);
					}
				}
			}
			// update values
			for (Map.Entry<String, Double> countEntry : allErrors.entrySet()) {
				DateValue dv = errorsForLastDayMap.get(countEntry.getKey());
				if (dv != null) {
					dv.setValue(countEntry.getValue());
				}
			}
		}
		return errorsForLastDay;
	}

	/**
	 * Returns each model's average response time in the window, keyed by model ID, with NaN for
	 * models that have no timing rows.
	 */
	private synchronized Map<String, Double> getResponseTimesForModels(Deployment deployment, DatabaseHandler databaseHandler, int numberOfDaysBack) throws SQLException, RepositoryException {
		Map<String, Double> responseTimes = new HashMap<>();
		for (Model model : deployment.getModels()) {
			double averageResponseTime = getAverageResponseTimeForModel(databaseHandler, model, numberOfDaysBack);
			responseTimes.put(model.getID(), averageResponseTime);
		}
		return responseTimes;
	}

	private double getAverageResponseTimeForModel(DatabaseHandler databaseHandler, Model model, int numberOfDaysBack) throws SQLException {
		double averageResponseTime = Double.NaN;
		// Reads the scoring times table directly by model ID, with no join to the models table.
		// The value is in whatever unit that table's time column holds.
		String averageResponseQuery = "SELECT AVG(time) FROM rm_mdm_scoring_times WHERE model_id = ? AND timestamp > ?";
		try (PreparedStatement avgResponseStatement = databaseHandler.createPreparedStatement(averageResponseQuery, false)) {
			// only for a given number of days back
			avgResponseStatement.setString(1, model.getID());
			avgResponseStatement.setTimestamp(2, getStartDate(numberOfDaysBack));
			try (ResultSet resultSet = avgResponseStatement.executeQuery()) {
				if (resultSet.next()) {
					averageResponseTime = resultSet.getDouble(1);
					// AVG yields NULL when no timing rows fall in the window, and that is reported
					// as NaN rather than 0.
					if (resultSet.wasNull()) {
						averageResponseTime = Double.NaN;
					}
				}
			}
		}
		return averageResponseTime;
	}

	/**
	 * Subtracts whole days from the current local date-time and converts the result through the
	 * system default zone. For 7 the window starts seven calendar days before now at the same
	 * wall-clock time. Every query compares its timestamp column with this value using a strict
	 * greater-than.
	 */
	private static synchronized Timestamp getStartDate(int numberOfDaysBack) {
		LocalDateTime today = LocalDateTime.now();
		LocalDateTime startDate = today.minusDays(numberOfDaysBack);
		// convert LocalDateTime to Date
		Date startDateDate = Date.from(startDate.atZone(ZoneId.systemDefault()).toInstant());
		return new Timestamp(startDateDate.getTime());
	}

	/**
	 * Error of the deployment's active model only, computed on a handler for the given connection
	 * location rather than on the deployment's own logging connection. It returns NaN when there
	 * is no deployment or no active model, and the handler is opened only after those checks.
	 */
	public synchronized double getAverageError(RepositoryLocation connectionLocation, Deployment deployment, int numberOfDaysBack) throws LoggingException, SQLException, RepositoryException {
		if (deployment == null) {
			return Double.NaN;
		}

		Model activeModel = deployment.getActiveModel();
		if (activeModel == null) {
			return Double.NaN;
		}
		DatabaseHandler databaseHandler = MDMLogging.getInstance().getConnectedDBHandler(connectionLocation);
		double error;
		try {
			// The finally block closes the handler even when the query throws, and the exception
			// still reaches the caller.
			error = getAverageErrorForModel(databaseHandler, deployment, activeModel, numberOfDaysBack);
		} finally {
			databaseHandler.close();
		}
		return error;
	}

	/**
	 * Returns the lowest average error among models whose status is CHALLENGER, or NaN when there
	 * is none or none has data.
	 */
	public synchronized double getBestChallengerError(RepositoryLocation connectionLocation, Deployment deployment, int numberOfDaysBack) throws LoggingException, SQLException, RepositoryException {
		if (deployment == null) {
			return Double.NaN;
		}

		DatabaseHandler databaseHandler = MDMLogging.getInstance().getConnectedDBHandler(connectionLocation);
		// Positive infinity works as a start value, so the first real error always replaces it.
		double best = Double.POSITIVE_INFINITY;
		try {
			for (Model model : deployment.getModels()) {
				if (Model.Status.CHALLENGER.equals(model.getStatus())) {
					double error = getAverageErrorForModel(databaseHandler, deployment, model, numberOfDaysBack);
					// Challengers with NaN errors are skipped, so a model without actuals cannot
					// become the best one.
					if (!Double.isNaN(error) && error < best) {
						best = error;
					}
				}
			}
		} finally {
			databaseHandler.close();
		}
		// Infinity still being there means no challenger produced a number, which is reported as
		// NaN to match the other methods.
		if (Double.isInfinite(best)) {
			best = Double.NaN;
		}
		return best;
	}

	/**
	 * Average response time of the active model for the given connection location; it returns NaN
	 * when the deployment or its active model is missing.
	 */
	public synchronized double getScoringTime(RepositoryLocation connectionLocation, Deployment deployment, int numberOfDaysBack) throws LoggingException, SQLException, RepositoryException {
		if (deployment == null) {
			return Double.NaN;
		}

		DatabaseHandler databaseHandler = MDMLogging.getInstance().getConnectedDBHandler(connectionLocation);
		Model activeModel = deployment.getActiveModel();
		if (activeModel == null) {
			// The handler is already open at this point, so the early return must close it itself,
			// since the finally block below is not yet in effect.
			databaseHandler.close();
			return Double.NaN;
		}
		double error;
		try {
			error = getAverageResponseTimeForModel(databaseHandler, activeModel, numberOfDaysBack);
		} finally {
			databaseHandler.close();
		}
		return error;
	}

	/**
	 * The static synchronized modifier locks on the class, so two threads cannot both see null and
	 * create separate instances. The instance methods are synchronized on this single object,
	 * which serializes all analytics queries.
	 */
	public synchronized static DeploymentAnalytics getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new DeploymentAnalytics();
		}
		return INSTANCE;
	}
}
