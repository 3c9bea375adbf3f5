package com.solrevex.extension.mdm.logging;

import com.solrevex.extension.mdm.tools.DateConfusionMatrix;
import com.solrevex.extension.mdm.tools.DateValue;

import java.util.Map;

/**
 * Summarizes the information for the MDM dashboard model performance.
 */
public class PerformanceStatistics {

    /**
     * The number of days the statistics were computed for.
     */
    private int numberOfDays;

    /**
     * Maps every model id to a date-value-array with the number of scoring calls per day.
     */
    private Map<String, DateValue[]> scoresPerDayAndModel;

    /**
     * Maps every model id to a date-value-array with the average errors per day.
     */
    private Map<String, DateValue[]> averageErrorsPerDayAndModel;

    /**
     * Maps every model id to a date-value-array with the number of scoring calls per hour.
     */
    private Map<String, DateValue[]> scoresPerHourAndModel;

    /**
     * Maps every model id to a date-value-array with the average errors per hour.
     */
    private Map<String, DateValue[]> averageErrorsPerHourAndModel;

    /**
     * Maps every model id to the scoring time for the corresponding deployed model.
     */
    private Map<String, Double> scoringTimesPerModel;

    /**
     * Maps every model id to the number of predictions (classification models only).
     */
    private Map<String, Long> predictionCounts;

    /**
     * Maps every model id to the number of actuals (classification models only).
     */
    private Map<String, Long> actualCounts;

    /**
     * Array of confusion matrices per date (classification models only).
     */
    private DateConfusionMatrix[] dailyConfusionMatrices;

    /**
     * Array of confusion matrices per hour (classification models only).
     */
    private DateConfusionMatrix[] hourlyConfusionMatrices;

    /**
     * Stores various statistics about the prediction values (regression models only).
     */
    private NumericalDistribution predictionStats;

    /**
     * Stores various statistics about the actual values (regression models only).
     */
    private NumericalDistribution actualStats;

    /**
     * Constructor.
     *
     * @param numberOfDays the number of days the statistics were computed for
     * @param scoresPerDayAndModel scores per day and model id
     * @param averageErrorsPerDayAndModel average errors per day and model id
     * @param scoresPerHourAndModel scores per hour and model id
     * @param averageErrorsPerHourAndModel average errors per hour and model id
     * @param scoringTimesPerModel scoring times per model id
     */
    private PerformanceStatistics(
            int numberOfDays,
            Map<String, DateValue[]> scoresPerDayAndModel,
            Map<String, DateValue[]> averageErrorsPerDayAndModel,
            Map<String, DateValue[]> scoresPerHourAndModel,
            Map<String, DateValue[]> averageErrorsPerHourAndModel,
            Map<String, Double> scoringTimesPerModel) {
        // This private constructor only fills the fields common to both kinds. Every instance
        // comes from one of the two package-private constructors, which add either the
        // classification or the regression fields.
        this.numberOfDays = numberOfDays;
        this.scoresPerDayAndModel = scoresPerDayAndModel;
        this.averageErrorsPerDayAndModel = averageErrorsPerDayAndModel;
        this.scoresPerHourAndModel = scoresPerHourAndModel;
        this.averageErrorsPerHourAndModel = averageErrorsPerHourAndModel;
        this.scoringTimesPerModel = scoringTimesPerModel;
    }

    PerformanceStatistics(
            int numberOfDays,
            Map<String, DateValue[]> scoresPerDayAndModel,
            Map<String, DateValue[]> averageErrorsPerDayAndModel,
            Map<String, DateValue[]> scoresPerHourAndModel,
            Map<String, DateValue[]> averageErrorsPerHourAndModel,
            Map<String, Double> scoringTimesPerModel,
            Map<String, Long> predictionCounts,
            Map<String, Long> actualCounts,
            DateConfusionMatrix[] dailyConfusionMatrices,
            DateConfusionMatrix[] hourlyConfusionMatrices) {
        // Classification form: predictionStats and actualStats stay null.
        this(numberOfDays, scoresPerDayAndModel, averageErrorsPerDayAndModel, scoresPerHourAndModel,
                averageErrorsPerHourAndModel, scoringTimesPerModel);
        this.predictionCounts = predictionCounts;
        this.actualCounts = actualCounts;
        this.dailyConfusionMatrices = dailyConfusionMatrices;
        this.hourlyConfusionMatrices = hourlyConfusionMatrices;
    }

    PerformanceStatistics(
            int numberOfDays,
            Map<String, DateValue[]> scoresPerDayAndModel,
            Map<String, DateValue[]> averageErrorsPerDayAndModel,
            Map<String, DateValue[]> scoresPerHourAndModel,
            Map<String, DateValue[]> averageErrorsPerHourAndModel,
            Map<String, Double> scoringTimesPerModel,
            NumericalDistribution predictionStats,
            NumericalDistribution actualStats) {
        // Regression form: predictionCounts, actualCounts and both confusion-matrix arrays stay
        // null.
        this(numberOfDays, scoresPerDayAndModel, averageErrorsPerDayAndModel, scoresPerHourAndModel,
                averageErrorsPerHourAndModel, scoringTimesPerModel);
        this.predictionStats = predictionStats;
        this.actualStats = actualStats;
    }

    //Getters

    public int getNumberOfDays() {
        return numberOfDays;
    }

    public Map<String, DateValue[]> getScoresPerDayAndModel() {
        // Maps and arrays are returned without copying. Modifying them changes statistics that
        // LoggingCache may still be serving.
        return scoresPerDayAndModel;
    }

    public Map<String, DateValue[]> getAverageErrorsPerDayAndModel() {
        return averageErrorsPerDayAndModel;
    }

    public Map<String, DateValue[]> getScoresPerHourAndModel() {
        return scoresPerHourAndModel;
    }

    public Map<String, DateValue[]> getAverageErrorsPerHourAndModel() {
        return averageErrorsPerHourAndModel;
    }

    public Map<String, Double> getScoringTimesPerModel() {
        return scoringTimesPerModel;
    }

    /**
     * Null for statistics built with the regression constructor.
     */
    public Map<String, Long> getPredictionCounts() {
        return predictionCounts;
    }

    public Map<String, Long> getActualCounts() {
        return actualCounts;
    }

    /**
     * Null for statistics built with the regression constructor.
     */
    public DateConfusionMatrix[] getDailyConfusionMatrices() {
        return dailyConfusionMatrices;
    }

    public DateConfusionMatrix[] getHourlyConfusionMatrices() {
        return hourlyConfusionMatrices;
    }

    /**
     * Null for statistics built with the classification constructor.
     */
    public NumericalDistribution getPredictionStats() {
        return predictionStats;
    }

    public NumericalDistribution getActualStats() {
        return actualStats;
    }
}
