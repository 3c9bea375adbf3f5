/*
 * Computes monitoring statistics for a deployment from its logging database. It produces per-model
 * score counts and error rates in daily and hourly buckets and average scoring times, plus either
 * class counts and confusion matrices or the mean and standard deviation of predictions and
 * actuals. getPerformanceStatistics is the entry point: it opens one database handler, passes it
 * to the private query methods in turn, builds the result and stores it in the shared MDMLogging
 * cache. Each bucketed method creates an empty array of date buckets, indexes it by a formatted
 * date string, and writes each query row into the bucket whose key matches that row's day, or day
 * and hour. All instance methods synchronize on the single instance returned by getInstance, so
 * calls through it run one at a time.
 */
package com.solrevex.extension.mdm.logging;

import com.solrevex.extension.jdbc.tools.jdbc.DatabaseHandler;
import com.solrevex.extension.mdm.Deployment;
import com.solrevex.extension.mdm.Model;
import com.solrevex.extension.mdm.Model.Status;
import com.solrevex.extension.mdm.tools.DateConfusionMatrix;
import com.solrevex.extension.mdm.tools.DateValue;
import com.solrevex.extension.modelsimulator.modelwizard.results.AnalyticsProcess.ProcessType;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.SortedSet;

/**
 * Stateless apart from the singleton reference; every query method receives its deployment and an
 * already connected DatabaseHandler from the caller.
 */
public class PerformanceAnalytics {

	/**
	 * Created lazily by getInstance, which is synchronized on the class, so concurrent first calls
	 * still end up sharing one instance.
	 */
	private static PerformanceAnalytics INSTANCE;

	/**
	 * Private so that getInstance is the only way to obtain an instance.
	 */
	private PerformanceAnalytics() {}

	/**
	 * Returns null for a missing or unmonitored deployment; otherwise returns the cached
	 * statistics or computes new ones. The hourly parts ignore numberOfDaysBack and always cover
	 * the last 24 hours.
	 */
	synchronized public PerformanceStatistics getPerformanceStatistics(Deployment deployment, int numberOfDaysBack) throws LoggingException, SQLException, RepositoryException {
		// A null deployment ends the call before the cache or the database is touched.
		if(deployment == null) {
			return null;
		}
		// Deployments that are not monitored get no statistics and no cache lookup.
		if(!deployment.getDeploymentLocation().isMonitoring()) {
			return null;
		}
		// A cached result for the same number of days is returned before any database work. A newly
		// computed result is stored at the end, so later calls for the same deployment and number of
		// days skip all of the queries below.
		PerformanceStatistics cachedStatistics = MDMLogging.getInstance().getCache().getPerformanceStatistics(deployment);
		// A cached entry computed for a different number of days does not match, so the call falls
		// through to a full recomputation.
		if(cachedStatistics != null && cachedStatistics.getNumberOfDays() == numberOfDaysBack) {
			return cachedStatistics;
		}
		// The handler is opened on the deployment's logging connection and closed when this block
		// exits, including when a query throws; in that case the exception propagates and nothing
		// is cached.
		try(final DatabaseHandler databaseHandler = MDMLogging.getInstance().getConnectedDBHandler(deployment.getDeploymentLocation().getLoggingDBConnection().getRepositoryLocation())) {
			Map<String, DateValue[]> scoresPerDayAndModel = getScoresPerDayAndModel(deployment, databaseHandler, numberOfDaysBack);
			// Unlike the daily query above, the hourly query takes no day count; its window is
			// fixed at one day.
			Map<String, DateValue[]> scoresPerHourAndModel = getScoresPerHourAndModel(deployment, databaseHandler);
			Map<String, DateValue[]> errorsPerDayAndModel = getErrorsPerDayAndModel(deployment, databaseHandler, numberOfDaysBack);
			Map<String, DateValue[]> errorsPerHourAndModel = getErrorsPerHourAndModel(deployment, databaseHandler);
			Map<String, Double> scoringTimesPerModel = getResponseTimesForModels(deployment, databaseHandler, numberOfDaysBack);
			PerformanceStatistics result;
			// Only CLASSIFICATION selects the class-based statistics; every other model type,
			// including null, takes the regression branch.
			if(ProcessType.CLASSIFICATION.equals(deployment.getModelType())) {
				// Prediction and actual counts are deployment-wide, keyed by class label, not
				// split per model.
				Map<String, Long> predictionCounts = getPredictionCounts(deployment, databaseHandler, numberOfDaysBack);
				Map<String, Long> actualCounts = getActualCounts(deployment, databaseHandler, numberOfDaysBack);
				// Both confusion-matrix arrays are null when the deployment reports no class
				// names.
				DateConfusionMatrix[] dailyConfusionMatrices = getDailyConfusionMatrices(deployment, databaseHandler, numberOfDaysBack);
				DateConfusionMatrix[] hourlyConfusionMatrices = getHourlyConfusionMatrices(deployment, databaseHandler);
				result =  new PerformanceStatistics(numberOfDaysBack, scoresPerDayAndModel, errorsPerDayAndModel,
						scoresPerHourAndModel, errorsPerHourAndModel, scoringTimesPerModel, predictionCounts, actualCounts, dailyConfusionMatrices, hourlyConfusionMatrices);
			} else {
				// Mean and standard deviation of predictions and of actuals over the window;
				// either value is NaN when SQL returns NULL.
				NumericalDistribution predictionStats = getRegressionPredictionStatistics(deployment, databaseHandler, numberOfDaysBack);
				NumericalDistribution actualStats = getRegressionActualStatistics(deployment, databaseHandler, numberOfDaysBack);
				result =  new PerformanceStatistics(numberOfDaysBack, scoresPerDayAndModel, errorsPerDayAndModel,
						scoresPerHourAndModel, errorsPerHourAndModel, scoringTimesPerModel, predictionStats, actualStats);
			}
			// Caching happens only after every query above has succeeded.
			MDMLogging.getInstance().getCache().addPerformanceStatistics(deployment, result);
			return result;
		}
	}

	/**
	 * Maps each model ID whose status is not INACTIVE to its daily score counts; inactive models
	 * are absent from the map rather than mapped to empty arrays.
	 */
	synchronized private Map<String, DateValue[]> getScoresPerDayAndModel(Deployment deployment, DatabaseHandler databaseHandler, int numberOfDaysBack)
			throws SQLException, RepositoryException {
		Map<String, DateValue[]> result = new HashMap<>();
		for (Model model : deployment.getModels()) {
			if(Status.INACTIVE.equals(model.getStatus())) {
				continue;
			}
			DateValue[] scoresForLastMonth = getScoresForModel(databaseHandler, deployment, model, numberOfDaysBack);
			result.put(model.getID(), scoresForLastMonth);
		}
		return result;
	}

	/**
	 * Builds one model's daily score counts over the window. It is shared with getNumberOfScores,
	 * which sums the returned buckets.
	 */
	private DateValue[] getScoresForModel(DatabaseHandler databaseHandler, Deployment deployment, Model model, int numberOfDaysBack) throws SQLException {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// Buckets default to 0.0, so a day with no score rows reports zero scores instead of a
		// missing value.
		DateValue[] scoresForLastMonth = DateValue.createEmptyArrayForPastNDays(numberOfDaysBack, 0.0);
		Map<String, DateValue> scoresForLastMonthMap = new HashMap<>();
		for(DateValue dv : scoresForLastMonth) {
			// Keys use the same yyyy-MM-dd form that the query's day column is matched against; a
			// bucket is found only when both strings are identical.
			scoresForLastMonthMap.put(simpleDateFormat.format(dv.getDate()), dv);
		}
		String scoresPerDayQuery, dayColumnName;
		// Both branches run the same grouped count and read the same column; only the table
		// differs by model type.
		if(ProcessType.CLASSIFICATION.equals(deployment.getModelType())) {
			scoresPerDayQuery = "SELECT day, COUNT(1) FROM rm_mdm_scores_classification WHERE rm_mdm_scores_classification.model_id = ? AND timestamp > ? GROUP BY day";
			dayColumnName = "day";
		} else {
			scoresPerDayQuery = "SELECT day, COUNT(1) FROM rm_mdm_scores_regression WHERE rm_mdm_scores_regression.model_id = ? AND timestamp > ? GROUP BY day";
			dayColumnName = "day";
		}
		try (PreparedStatement scoresPerDayStatement = databaseHandler.createPreparedStatement(scoresPerDayQuery, false);){
			scoresPerDayStatement.setString(1, model.getID());
			// The filter is a strict greater-than against the start timestamp, so a score logged
			// exactly at the start instant is excluded.
			scoresPerDayStatement.setTimestamp(2, getStartDate(numberOfDaysBack));
			try (ResultSet resultSet = scoresPerDayStatement.executeQuery();){
				while (resultSet.next()) {
					String day = resultSet.getString(dayColumnName);
					long scoreOnDay = resultSet.getLong(2);
					// Rows whose day string has no bucket are skipped, so any day outside the
					// prepared array is dropped silently.
					DateValue scoresForDay = scoresForLastMonthMap.get(day);
					if(scoresForDay != null) {
						scoresForDay.setValue(scoreOnDay);
					}
				}
			}
		}
		return scoresForLastMonth;
	}

	/**
	 * Same pattern as the daily method but with 24 hourly buckets per model, keyed yyyy-MM-dd-HH.
	 */
	synchronized private Map<String, DateValue[]> getScoresPerHourAndModel(Deployment deployment, DatabaseHandler databaseHandler)
			throws SQLException, RepositoryException {
		Map<String, DateValue[]> result = new HashMap<>();
		for (Model model : deployment.getModels()) {
			if(Status.INACTIVE.equals(model.getStatus())) {
				continue;
			}
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH");
			// Always 24 buckets, independent of the caller's day count.
			DateValue[] scoresForLastDay = DateValue.createEmptyArrayForPastNHours(24, 0.0);
			Map<String, DateValue> scoresForLastDayMap = new HashMap<>();
			for(DateValue dv : scoresForLastDay) {
				scoresForLastDayMap.put(simpleDateFormat.format(dv.getDate()), dv);
			}
			String scoresPerHourQuery, dayColumnName, hourColumnName;
			if(ProcessType.CLASSIFICATION.equals(deployment.getModelType())) {
				scoresPerHourQuery = "SELECT day, hour, COUNT(1) FROM rm_mdm_scores_classification WHERE rm_mdm_scores_classification.model_id = ? AND timestamp > ? GROUP BY day, hour";
				dayColumnName = "day";
				hourColumnName = "hour";
			} else {
				scoresPerHourQuery = "SELECT day, hour, COUNT(1) FROM rm_mdm_scores_regression WHERE rm_mdm_scores_regression.model_id = ? AND timestamp > ? GROUP BY day, hour";
				dayColumnName = "day";
				hourColumnName = "hour";
			}
			try (PreparedStatement scoresPerDayStatement = databaseHandler.createPreparedStatement(scoresPerHourQuery, false);){
				scoresPerDayStatement.setString(1, model.getID());

				// A one-day start date matches the 24 hourly buckets; rows in hours without a
				// bucket are dropped by the lookup below.
				scoresPerDayStatement.setTimestamp(2, getStartDate(1));
				try (ResultSet resultSet = scoresPerDayStatement.executeQuery();){
					while (resultSet.next()) {
						String day = resultSet.getString(dayColumnName);
						int hour = resultSet.getInt(hourColumnName);
						long scoreInHour = resultSet.getLong(3);
						// key matches the "yyyy-MM-dd-HH" format with a zero-padded hour
						DateValue scoresForDay = scoresForLastDayMap.get(day + "-" + (hour < 10 ? "0" + hour : hour));
						if(scoresForDay != null) {
							scoresForDay.setValue(scoreInHour);
						}
					}
				}
			}
			result.put(model.getID(), scoresForLastDay);
		}
		return result;
	}

	/**
	 * Maps each model whose status is not INACTIVE to daily error values: the share of wrong
	 * predictions for classification, the mean relative error for regression.
	 */
	synchronized private Map<String, DateValue[]> getErrorsPerDayAndModel(Deployment deployment, DatabaseHandler databaseHandler,
			int numberOfDaysBack) throws SQLException, RepositoryException {
		Map<String, DateValue[]> result = new HashMap<>();
		for (Model model : deployment.getModels()) {
			if(Status.INACTIVE.equals(model.getStatus())) {
				continue;
			}
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			// NaN is the default, so a day with no scores that have matching actuals stays NaN,
			// distinct from a measured error of 0.0.
			DateValue[] errorsForLastMonth = DateValue.createEmptyArrayForPastNDays(numberOfDaysBack, Double.NaN);
			Map<String, DateValue> errorsForLastMonthMap = new HashMap<>();
			for(DateValue dv : errorsForLastMonth) {
				errorsForLastMonthMap.put(simpleDateFormat.format(dv.getDate()), dv);
			}
			if(ProcessType.CLASSIFICATION.equals(deployment.getModelType())) {
				// Scores reach actuals through the id mapping table via user_id, so only scores
				// with a recorded actual contribute; each row is one (correct, day) group with its
				// count.
				String correctScoresQuery = "SELECT (prediction = actual) as correct, COUNT(1), day FROM rm_mdm_scores_classification, rm_mdm_id_mapping, rm_mdm_actuals_classification WHERE rm_mdm_scores_classification.model_id = ? AND rm_mdm_scores_classification.id = rm_mdm_id_mapping.id AND rm_mdm_id_mapping.user_id = rm_mdm_actuals_classification.user_id AND rm_mdm_scores_classification.timestamp > ? GROUP BY correct, day";
				Map<String, Map<Boolean, Long>> allCounts = new HashMap<>();
				try (PreparedStatement correctScoresStatement = databaseHandler.createPreparedStatement(correctScoresQuery, false);){
					correctScoresStatement.setString(1, model.getID());
					correctScoresStatement.setTimestamp(2, getStartDate(numberOfDaysBack));
					try (ResultSet resultSet = correctScoresStatement.executeQuery();){

						while (resultSet.next()) {
							Boolean correct = resultSet.getBoolean("correct");
							long count = resultSet.getLong(2);
							String day = resultSet.getString("day");
							// Collects the correct and incorrect counts per day first, because the
							// query returns them as separate rows.
							Map<Boolean, Long> countsForDay = allCounts.get(day);
							if(countsForDay == null) {
								countsForDay = new HashMap<>();
								allCounts.put(day, countsForDay);
							}
							countsForDay.put(correct, count);
						}
					}
				}
				// error rate per day: share of incorrect predictions
				for(Entry<String, Map<Boolean, Long>> countEntry : allCounts.entrySet()) {
					DateValue dv = errorsForLastMonthMap.get(countEntry.getKey());
					if(dv != null) {
						Map<Boolean, Long> counts = countEntry.getValue();
						// Example: a day with 30 correct and 10 incorrect rows gives countSum 40
						// and error 10 / 40 = 0.25.
						double countSum = 0.0;
						for(Long count : counts.values()) {
							countSum += count;
						}
						if(countSum > 0) {
							// The false entry holds the count of incorrect predictions; when it is
							// absent every joined score that day was correct, so the error is 0.0.
							Long correctCountLong = counts.get(false);
							if (correctCountLong != null) {
								double averageErrorForDay = counts.get(false).doubleValue() / countSum;
								dv.setValue(averageErrorForDay);
							} else{
								dv.setValue(0.0);
							}
						} else {
							// Reached only when every count for the day is zero; the bucket is set
							// back to NaN.
							dv.setValue(Double.NaN);
						}
					}
				}
			} else {
				// Relative error per joined row is |prediction - actual| divided by the larger
				// absolute value, e.g. prediction 90 and actual 100 give 10 / 100 = 0.1. NULLIF
				// turns a zero divisor into NULL, so a row with both values zero yields NULL,
				// which AVG leaves out.
				String correctScoresQuery = "SELECT AVG(ABS(prediction - actual) / NULLIF(GREATEST(ABS(actual), ABS(prediction)), 0)) as relative_error, day FROM rm_mdm_scores_regression, rm_mdm_id_mapping, rm_mdm_actuals_regression WHERE rm_mdm_scores_regression.model_id = ? AND rm_mdm_scores_regression.id = rm_mdm_id_mapping.id AND rm_mdm_id_mapping.user_id = rm_mdm_actuals_regression.user_id AND rm_mdm_scores_regression.timestamp > ? GROUP BY day";
				Map<String, Double> allErrors = new HashMap<>();
				try (PreparedStatement correctScoresStatement = databaseHandler.createPreparedStatement(correctScoresQuery, false);){
					correctScoresStatement.setString(1, model.getID());
					correctScoresStatement.setTimestamp(2, getStartDate(numberOfDaysBack));
					try (ResultSet resultSet = correctScoresStatement.executeQuery();){
						while (resultSet.next()) {
							String day = resultSet.getString("day");
							double error = resultSet.getDouble("relative_error");
							allErrors.put(day, error);
						}
					}
					// Copies per-day averages into the NaN-initialised buckets; days without a
					// bucket are ignored.
					for(Entry<String, Double> countEntry : allErrors.entrySet()) {
						DateValue dv = errorsForLastMonthMap.get(countEntry.getKey());
						if(dv != null) {
							dv.setValue(countEntry.getValue());
						}
					}
				}
			}
			result.put(model.getID(), errorsForLastMonth);
		}
		return result;
	}

	/**
	 * Hourly counterpart of getErrorsPerDayAndModel with 24 buckets over a one-day window; the
	 * error arithmetic is the same, only the key adds the hour.
	 */
	synchronized private Map<String, DateValue[]> getErrorsPerHourAndModel(Deployment deployment, DatabaseHandler databaseHandler)
			throws SQLException, RepositoryException {
		Map<String, DateValue[]> result = new HashMap<>();
		for (Model model : deployment.getModels()) {
			if(Status.INACTIVE.equals(model.getStatus())) {
				continue;
			}
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH");
			// NaN defaults, so hours with no joined actuals stay NaN.
			DateValue[] errorsForLastDay = DateValue.createEmptyArrayForPastNHours(24, Double.NaN);
			Map<String, DateValue> errorsForLastDayMap = new HashMap<>();
			for(DateValue dv : errorsForLastDay) {
				errorsForLastDayMap.put(simpleDateFormat.format(dv.getDate()), dv);
			}
			if(ProcessType.CLASSIFICATION.equals(deployment.getModelType())) {
				String correctScoresQuery = "SELECT (prediction = actual) as correct, COUNT(1), day, hour FROM rm_mdm_scores_classification, rm_mdm_id_mapping, rm_mdm_actuals_classification WHERE rm_mdm_scores_classification.model_id = ? AND rm_mdm_scores_classification.id = rm_mdm_id_mapping.id AND rm_mdm_id_mapping.user_id = rm_mdm_actuals_classification.user_id AND rm_mdm_scores_classification.timestamp > ? GROUP BY correct, day, hour";
				Map<String, Map<Boolean, Long>> allCounts = new HashMap<>();
				try (PreparedStatement correctScoresStatement = databaseHandler.createPreparedStatement(correctScoresQuery, false);){
					correctScoresStatement.setString(1, model.getID());
					correctScoresStatement.setTimestamp(2, getStartDate(1));
					try (ResultSet resultSet = correctScoresStatement.executeQuery();){
						while (resultSet.next()) {
							Boolean correct = resultSet.getBoolean("correct");
							long count = resultSet.getLong(2);
							String day = resultSet.getString("day");
							int hour = resultSet.getInt("hour");
							// Hour 7 gives key day + "-07" and hour 14 gives day + "-14", matching
							// the HH part of the bucket keys.
							String dayHourString =  day + "-" + (hour < 10 ? "0" + hour : hour);
							Map<Boolean, Long> countsForHour = allCounts.get(dayHourString);
							if(countsForHour == null) {
								countsForHour = new HashMap<>();
								allCounts.put(dayHourString, countsForHour);
							}
							countsForHour.put(correct, count);
						}
					}
				}
				// Same calculation as the daily version: incorrect count divided by the total for
				// that hour, 0.0 when no incorrect row exists, NaN when the total is zero.
				for(Entry<String, Map<Boolean, Long>> countEntry : allCounts.entrySet()) {
					DateValue dv = errorsForLastDayMap.get(countEntry.getKey());
					if(dv != null) {
						Map<Boolean, Long> counts = countEntry.getValue();
						double countSum = 0.0;
						for(Long count : counts.values()) {
							countSum += count;
						}
						if(countSum > 0) {
							Long correctCountLong = counts.get(false);
							if(correctCountLong != null) {
								double averageErrorForHour = counts.get(false).doubleValue() / countSum;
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
				String correctScoresQuery = "SELECT AVG(ABS(prediction - actual) / NULLIF(GREATEST(ABS(actual), ABS(prediction)), 0)) as relative_error, day, hour FROM rm_mdm_scores_regression, rm_mdm_id_mapping, rm_mdm_actuals_regression WHERE rm_mdm_scores_regression.model_id = ? AND rm_mdm_scores_regression.id = rm_mdm_id_mapping.id AND rm_mdm_id_mapping.user_id = rm_mdm_actuals_regression.user_id AND rm_mdm_scores_regression.timestamp > ? GROUP BY day, hour";
				Map<String, Double> allErrors = new HashMap<>();
				try (PreparedStatement correctScoresStatement = databaseHandler.createPreparedStatement(correctScoresQuery, false);){
					correctScoresStatement.setString(1, model.getID());
					correctScoresStatement.setTimestamp(2, getStartDate(1));
					try (ResultSet resultSet = correctScoresStatement.executeQuery();){
						while (resultSet.next()) {
							String day = resultSet.getString("day");
							int hour = resultSet.getInt("hour");
							double error = resultSet.getDouble("relative_error");
							String dayHourString =  day + "-" + (hour < 10 ? "0" + hour : hour);
							// A later row for the same day-hour key would replace the earlier one;
							// the GROUP BY makes each key appear once.
							allErrors.put(dayHourString, error);
						}
					}
				}
				for(Entry<String, Double> countEntry : allErrors.entrySet()) {
					DateValue dv = errorsForLastDayMap.get(countEntry.getKey());
					if(dv != null) {
						dv.setValue(countEntry.getValue());
					}
				}
			}
			result.put(model.getID(), errorsForLastDay);
		}
		return result;
	}

	/**
	 * Maps each model whose status is not INACTIVE to its average scoring time over the window, or
	 * NaN when there are no timing rows.
	 */
	synchronized private Map<String, Double> getResponseTimesForModels(Deployment deployment, DatabaseHandler databaseHandler,
			int numberOfDaysBack) throws SQLException, RepositoryException {
		Map<String, Double> responseTimes = new HashMap<>();
		for (Model model : deployment.getModels()) {
			if(Status.INACTIVE.equals(model.getStatus())) {
				continue;
			}
			double averageResponseTime = Double.NaN;
			// The aggregate has no GROUP BY, so it returns a single row even when nothing matches;
			// AVG is then NULL.
			String averageResponseQuery = "SELECT AVG(time) FROM rm_mdm_scoring_times WHERE model_id = ? AND timestamp > ?";
			try (PreparedStatement avgResponseStatement = databaseHandler.createPreparedStatement(averageResponseQuery, false);){
				avgResponseStatement.setString(1, model.getID());
				avgResponseStatement.setTimestamp(2, getStartDate(numberOfDaysBack));
				try(ResultSet resultSet = avgResponseStatement.executeQuery();){
					if (resultSet.next()) {
						averageResponseTime = resultSet.getDouble(1);
						// getDouble returns 0 for SQL NULL, so wasNull is checked to report NaN
						// instead of a false zero.
						if(resultSet.wasNull()) {
							averageResponseTime = Double.NaN;
						}
					}
				}
			}
			responseTimes.put(model.getID(), averageResponseTime);
		}
		return responseTimes;
	}

	/**
	 * Counts predictions per predicted label over the whole deployment, not per model, limited to
	 * models whose model_state is ACTIVE.
	 */
	synchronized private Map<String, Long> getPredictionCounts(Deployment deployment, DatabaseHandler databaseHandler, int numberOfDaysBack) throws SQLException {
		String countQuery = "SELECT prediction, count(prediction) FROM rm_mdm_scores_classification, rm_mdm_models WHERE rm_mdm_scores_classification.model_id=rm_mdm_models.id AND deployment_id = ? AND model_state = ? AND timestamp > ? GROUP BY prediction";
		Map<String, Long> counts = new HashMap<>();
		try (PreparedStatement countStatement = databaseHandler.createPreparedStatement(countQuery, false);){
			countStatement.setString(1, deployment.getID());
			// The status is passed as its enum string, which must match what is stored in
			// model_state.
			countStatement.setString(2, Status.ACTIVE.toString());
			countStatement.setTimestamp(3, getStartDate(numberOfDaysBack));
			try (ResultSet resultSet = countStatement.executeQuery(); ){
				while (resultSet.next()) {
					String prediction = resultSet.getString(1);
					Long count = resultSet.getLong(2);
					// Labels are keys; the GROUP BY gives each label a single row, so no count is
					// overwritten.
					counts.put(prediction, count);
				}
			}
		}
		return counts;
	}

	/**
	 * Counts actual labels for scores of ACTIVE models that have a matching actual through the id
	 * mapping; scores without actuals are not counted.
	 */
	synchronized private Map<String, Long> getActualCounts(Deployment deployment, DatabaseHandler databaseHandler, int numberOfDaysBack) throws SQLException {
		String countQuery = "SELECT actual, count(actual) FROM rm_mdm_scores_classification, rm_mdm_models, rm_mdm_id_mapping, rm_mdm_actuals_classification WHERE rm_mdm_scores_classification.model_id = rm_mdm_models.id AND rm_mdm_scores_classification.id = rm_mdm_id_mapping.id AND rm_mdm_id_mapping.user_id = rm_mdm_actuals_classification.user_id AND rm_mdm_models.deployment_id = ? AND model_state = ? AND timestamp > ? GROUP BY actual";
		Map<String, Long> counts = new HashMap<>();
		try (PreparedStatement countStatement = databaseHandler.createPreparedStatement(countQuery, false);){
			countStatement.setString(1, deployment.getID());
			countStatement.setString(2, Status.ACTIVE.toString());
			countStatement.setTimestamp(3, getStartDate(numberOfDaysBack));
			try (ResultSet resultSet = countStatement.executeQuery(); ){
				while (resultSet.next()) {
					String prediction = resultSet.getString(1);
					Long count = resultSet.getLong(2);
					counts.put(prediction, count);
				}
			}
		}
		return counts;
	}

	synchronized private NumericalDistribution getRegressionPredictionStatistics(Deployment deployment, DatabaseHandler databaseHandler, int numberOfDaysBack)
			throws SQLException {
		// One aggregate row over all active models in the deployment. The values are read without
		// a 0 default: SQL NULL values are reported as NaN.
		String regressionQuery = "SELECT AVG(prediction), STDDEV(prediction) FROM rm_mdm_scores_regression, rm_mdm_models WHERE rm_mdm_scores_regression.model_id=rm_mdm_models.id AND deployment_id = ? AND model_state = ? AND timestamp > ?";
		double mean = Double.NaN;
		double stdDev = Double.NaN;
		try (PreparedStatement countStatement = databaseHandler.createPreparedStatement(regressionQuery, false);){
			countStatement.setString(1, deployment.getID());
			countStatement.setString(2, Status.ACTIVE.toString());
			countStatement.setTimestamp(3, getStartDate(numberOfDaysBack));
			try (ResultSet resultSet = countStatement.executeQuery(); ){
				// Without a GROUP BY the query returns exactly one row, so the single if reads all
				// results.
				if (resultSet.next()) {
					mean = resultSet.getDouble(1);
					if(resultSet.wasNull()) {
						mean = Double.NaN;
					}
					stdDev = resultSet.getDouble(2);
					if(resultSet.wasNull()) {
						stdDev = Double.NaN;
					}
				}
			}
		}
		return new NumericalDistribution(mean, stdDev);
	}

	/**
	 * Same as getRegressionPredictionStatistics but over the actual values, restricted to scores
	 * that join to a recorded actual.
	 */
	synchronized private NumericalDistribution getRegressionActualStatistics(Deployment deployment,
			DatabaseHandler databaseHandler, int numberOfDaysBack) throws SQLException {
		String regressionQuery = "SELECT AVG(actual), STDDEV(actual) FROM rm_mdm_scores_regression, rm_mdm_models, rm_mdm_id_mapping, rm_mdm_actuals_regression WHERE rm_mdm_scores_regression.model_id = rm_mdm_models.id AND rm_mdm_scores_regression.id = rm_mdm_id_mapping.id AND rm_mdm_id_mapping.user_id = rm_mdm_actuals_regression.user_id AND rm_mdm_models.deployment_id = ? AND model_state = ? AND timestamp > ?";
		double mean = Double.NaN;
		double stdDev = Double.NaN;
		try (PreparedStatement countStatement = databaseHandler.createPreparedStatement(regressionQuery, false);){
			countStatement.setString(1, deployment.getID());
			countStatement.setString(2, Status.ACTIVE.toString());
			countStatement.setTimestamp(3, getStartDate(numberOfDaysBack));
			try (ResultSet resultSet = countStatement.executeQuery(); ){
				if (resultSet.next()) {
					mean = resultSet.getDouble(1);
					if(resultSet.wasNull()) {
						mean = Double.NaN;
					}
					// Each column is checked separately because the mean may be present while
					// STDDEV is NULL, depending on the database's rules for a single row.
					stdDev = resultSet.getDouble(2);
					if(resultSet.wasNull()) {
						stdDev = Double.NaN;
					}
				}
			}
		}
		return new NumericalDistribution(mean, stdDev);
	}

	/**
	 * Builds one confusion matrix per day in the window, covering all ACTIVE models of the
	 * deployment combined. It returns null when the deployment has no class names.
	 */
	synchronized DateConfusionMatrix[] getDailyConfusionMatrices(Deployment deployment, DatabaseHandler databaseHandler, int numberOfDaysBack) throws SQLException, RepositoryException {
		SortedSet<String> classNames = deployment.getClassNames();
		if(classNames == null) {
			return null;
		}
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// Every matrix is created over the same class list, in the sorted order of the class name
		// set.
		DateConfusionMatrix[] matricesForLastMonth =  DateConfusionMatrix.createEmptyArrayForPastNDays(numberOfDaysBack, new ArrayList<>(classNames));
		Map<String, DateConfusionMatrix> matricesForLastMonthMap = new HashMap<>();
		for(DateConfusionMatrix cm : matricesForLastMonth) {
			matricesForLastMonthMap.put(simpleDateFormat.format(cm.getDate()), cm);
		}
		// Here the ACTIVE filter is applied to the model_state column of the score rows, not of
		// the models table.
		String matrixQuery = "SELECT prediction, actual, COUNT(1), day FROM rm_mdm_scores_classification, rm_mdm_id_mapping, rm_mdm_actuals_classification, rm_mdm_models WHERE rm_mdm_scores_classification.model_id = rm_mdm_models.id AND rm_mdm_scores_classification.id = rm_mdm_id_mapping.id AND rm_mdm_id_mapping.user_id = rm_mdm_actuals_classification.user_id AND rm_mdm_models.deployment_id = ? AND rm_mdm_scores_classification.model_state = ? AND rm_mdm_scores_classification.timestamp > ? GROUP BY prediction, actual, day";
		try (PreparedStatement matrixStatement = databaseHandler.createPreparedStatement(matrixQuery, false);){
			matrixStatement.setString(1, deployment.getID());
			matrixStatement.setString(2, Status.ACTIVE.toString());
			matrixStatement.setTimestamp(3, getStartDate(numberOfDaysBack));
			try (ResultSet resultSet = matrixStatement.executeQuery(); ){
				while (resultSet.next()) {
					String predictedClass = resultSet.getString(1);
					String actualClass = resultSet.getString(2);
					long count = resultSet.getLong(3);
					String day = resultSet.getString(4);
					DateConfusionMatrix dcm = matricesForLastMonthMap.get(day);
					if(dcm != null) {
						// setCount fills one cell per (predicted, actual) pair; the GROUP BY
						// guarantees each pair appears once per day.
						dcm.getConfusionMatrix().setCount(predictedClass, actualClass, count);
					}
				}
			}
		}
		return matricesForLastMonth;
	}

	/**
	 * Hourly counterpart of getDailyConfusionMatrices: 24 buckets over a one-day window, keyed by
	 * day and zero-padded hour.
	 */
	synchronized DateConfusionMatrix[] getHourlyConfusionMatrices(Deployment deployment, DatabaseHandler databaseHandler) throws SQLException, RepositoryException {
		SortedSet<String> classNames = deployment.getClassNames();
		if(classNames == null) {
			return null;
		}
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH");
		DateConfusionMatrix[] matricesForLastDay =  DateConfusionMatrix.createEmptyArrayForPastNHours(24, new ArrayList<>(classNames));
		Map<String, DateConfusionMatrix> matricesForLastDayMap = new HashMap<>();
		for(DateConfusionMatrix cm : matricesForLastDay) {
			matricesForLastDayMap.put(simpleDateFormat.format(cm.getDate()), cm);
		}
		String matrixQuery = "SELECT prediction, actual, COUNT(1), day, hour FROM rm_mdm_scores_classification, rm_mdm_id_mapping, rm_mdm_actuals_classification, rm_mdm_models WHERE rm_mdm_scores_classification.model_id = rm_mdm_models.id AND rm_mdm_scores_classification.id = rm_mdm_id_mapping.id AND rm_mdm_id_mapping.user_id = rm_mdm_actuals_classification.user_id AND rm_mdm_models.deployment_id = ? AND rm_mdm_scores_classification.model_state = ? AND rm_mdm_scores_classification.timestamp > ? GROUP BY prediction, actual, day, hour";
		try (PreparedStatement matrixStatement = databaseHandler.createPreparedStatement(matrixQuery, false);){
			matrixStatement.setString(1, deployment.getID());
			matrixStatement.setString(2, Status.ACTIVE.toString());
			// Fixed one-day window, matching the 24 hourly buckets.
			matrixStatement.setTimestamp(3, getStartDate(1));
			try (ResultSet resultSet = matrixStatement.executeQuery(); ){
				while (resultSet.next()) {
					String predictedClass = resultSet.getString(1);
					String actualClass = resultSet.getString(2);
					long count = resultSet.getLong(3);
					String day = resultSet.getString(4);
					int hour = resultSet.getInt(5);
					// Same zero-padded day-hour key as the other hourly methods, so rows line up
					// with the yyyy-MM-dd-HH bucket keys.
					String dayHourString =  day + "-" + (hour < 10 ? "0" + hour : hour);
					DateConfusionMatrix dcm = matricesForLastDayMap.get(dayHourString);
					if(dcm != null) {
						dcm.getConfusionMatrix().setCount(predictedClass, actualClass, count);
					}
				}
			}
		}
		return matricesForLastDay;
	}

	/**
	 * Converts "now minus N days" in the system default time zone to a JDBC Timestamp; for
	 * example, N = 7 gives the current local time seven days earlier. N = 0 gives the current
	 * instant, so a query then matches only rows newer than the call.
	 */
	private synchronized static Timestamp getStartDate(int numberOfDaysBack) {
		LocalDateTime today = LocalDateTime.now();
		LocalDateTime startDate = today.minusDays(numberOfDaysBack);
		Date startDateDate = Date.from(startDate.atZone(ZoneId.systemDefault()).toInstant());
		return new Timestamp(startDateDate.getTime());
	}

	/**
	 * Sums the daily score counts of the deployment's active model over the window. It returns -1
	 * when the deployment or its active model is null, which callers can tell apart from a real
	 * total of 0.
	 */
	synchronized public long getNumberOfScores(RepositoryLocation connectionLocation, Deployment deployment, int numberOfDaysBack) throws LoggingException, SQLException, RepositoryException {
		if(deployment == null) {
			return -1L;
		}
		// The handler is opened on the location passed in, not the deployment's logging
		// connection; this method checks no monitoring flag and uses no cache.
		try(final DatabaseHandler databaseHandler = MDMLogging.getInstance().getConnectedDBHandler(connectionLocation)) {
			Model activeModel = deployment.getActiveModel();
			if(activeModel == null) {
				return -1L;
			}
			DateValue[] scores = getScoresForModel(databaseHandler, deployment, activeModel, numberOfDaysBack);
			long result = 0L;
			for(DateValue dv : scores) {
				// Bucket values are doubles holding whole counts, so the cast to long loses
				// nothing for counts that fit in a double exactly.
				result += (long) dv.getValue();
			}
			return result;
		}
	}

	/**
	 * Lazily creates the shared instance on first call; the class lock keeps two threads from each
	 * creating one.
	 */
	static public synchronized PerformanceAnalytics getInstance() {
		if(INSTANCE == null) {
			INSTANCE = new PerformanceAnalytics();
		}
		return INSTANCE;
	}
}
