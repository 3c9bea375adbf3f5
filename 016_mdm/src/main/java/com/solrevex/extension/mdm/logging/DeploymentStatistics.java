package com.solrevex.extension.mdm.logging;

import com.solrevex.extension.mdm.tools.DateConfusionMatrix;
import com.solrevex.extension.mdm.tools.DateValue;

import java.util.Map;

/**
 * Container for deployment statistics.
 *
 *
 */
public class DeploymentStatistics {

	/**
	 * Fields are set once in the constructor. Getters return the stored arrays and maps
	 * themselves, so a caller's changes are visible here.
	 */
	private int numberOfDays;
	private long totalScores;
	private Map<String, Double> averageErrors;
	private Map<String, Double> averageResponseTimes;
	private DateValue[] scoresForLastMonth;
	private DateValue[] averageErrorsForLastMonth;
	private DateValue[] scoresForLastDay;
	private DateValue[] averageErrorsForLastDay;
	private DateConfusionMatrix[] dailyConfusionMatrices;
	private DateConfusionMatrix[] hourlyConfusionMatrices;

	/**
	 * Constructor with all parameters.
	 *
	 * @param numberOfDays
	 *            the number of days the statistics were computed for
	 * @param totalScores
	 *            the total number of scores
	 * @param averageErrors
	 *            the average errors for each model
	 * @param averageResponseTimes
	 *            the response times for each model
	 * @param scoresForLastMonth
	 *            the number of scores for each day of the past month
	 * @param averageErrorsForLastMonth
	 *            the average error for each day of the past month
	 * @param scoresForLastDay
	 *            the number of scores for each hour of the past 24 hours
	 * @param averageErrorsForLastDay
	 *            the average error for each hour of the past 24 hours
	 * @param dailyConfusionMatrices
	 *            the confusion matrices for each day of the last month (if classification)
	 * @param hourlyConfusionMatrices
	 *            the confusion matrices for each hour of the last day (if classification)
	 */
	DeploymentStatistics(int numberOfDays, long totalScores, Map<String, Double> averageErrors,
			Map<String, Double> averageResponseTimes, DateValue[] scoresForLastMonth,
			DateValue[] averageErrorsForLastMonth, DateValue[] scoresForLastDay, DateValue[] averageErrorsForLastDay,
			DateConfusionMatrix[] dailyConfusionMatrices, DateConfusionMatrix[] hourlyConfusionMatrices) {
		// The constructor is package-private, so only code in the logging package creates these
		// objects.
		this.numberOfDays = numberOfDays;
		this.totalScores = totalScores;
		this.averageErrors = averageErrors;
		this.averageResponseTimes = averageResponseTimes;
		this.scoresForLastMonth = scoresForLastMonth;
		this.averageErrorsForLastMonth = averageErrorsForLastMonth;
		this.scoresForLastDay = scoresForLastDay;
		this.averageErrorsForLastDay = averageErrorsForLastDay;
		this.dailyConfusionMatrices = dailyConfusionMatrices;
		this.hourlyConfusionMatrices = hourlyConfusionMatrices;
	}

	/**
	 * @return the number of days the statistics were computed for
	 */
	public int getNumberOfDays() {
		return numberOfDays;
	}

	/**
	 * @return the total number of scores
	 */
	public long getTotalScores() {
		return totalScores;
	}

	/**
	 * @return the numberOfScores for each day of the past month
	 */
	public DateValue[] getNumberOfScoresForLastMonth() {
		return scoresForLastMonth;
	}

	/**
	 * @return the averageErrors for each day of the past month
	 */
	public DateValue[] getAverageErrorsForLastMonth() {
		return averageErrorsForLastMonth;
	}

	/**
	 * @return the numberOfScores for the past 24 hours
	 */
	public DateValue[] getNumberOfScoresForLastDay() {
		return scoresForLastDay;
	}

	/**
	 * @return the averageErrors for the past 24 hours
	 */
	public DateValue[] getAverageErrorsForLastDay() {
		return averageErrorsForLastDay;
	}

	/**
	 * @return the average errors for each model
	 */
	public Map<String, Double> getAverageErrors() {
		return averageErrors;
	}

	/**
	 * @return the average response times for each model
	 */
	public Map<String, Double> getAverageResponseTimes() {
		return averageResponseTimes;
	}

	/**
	 * @return the dailyConfusionMatrices
	 */
	public DateConfusionMatrix[] getDailyConfusionMatrices() {
		return dailyConfusionMatrices;
	}

	/**
	 * @return the hourlyConfusionMatrices
	 */
	public DateConfusionMatrix[] getHourlyConfusionMatrices() {
		return hourlyConfusionMatrices;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Number of Days: ").append(numberOfDays).append("\n");
		// The maps are printed through their own toString. A null map prints as "null".
		builder.append("Model Errors:\n").append(averageErrors).append("\n");
		builder.append("Model Response Times:\n").append(averageResponseTimes).append("\n");
		builder.append("Scores per Day:\n");
		// Scores and errors are paired by index. The error array must be at least as long as the
		// scores array, or an ArrayIndexOutOfBoundsException follows. A null array or element
		// throws NullPointerException.
		for (int d = 0; d < scoresForLastMonth.length; d++) {
			builder.append("Scores: ").append(scoresForLastMonth[d].toString()).append(" - Error: ")
					.append(averageErrorsForLastMonth[d].toString()).append("\n");
		}
		builder.append("Scores per Hour:\n");
		// The same index pairing applies to the hourly arrays.
		for (int d = 0; d < scoresForLastDay.length; d++) {
			builder.append("Scores: ").append(scoresForLastDay[d].toString()).append(" - Error: ")
					.append(averageErrorsForLastDay[d].toString()).append("\n");
		}

		return builder.toString();
	}


}
