package com.solrevex.extension.mdm.gui.deployment.performance;

import com.solrevex.extension.mdm.Deployment;
import com.solrevex.extension.mdm.logging.PerformanceStatistics;
import com.solrevex.extension.mdm.tools.Timeframes;
import com.solrevex.extension.modelsimulator.tools.CostMatrix;
import com.solrevex.extension.modelsimulator.ui.ChartHeaderPanel;
import com.solrevex.gui.CleanupRequiringComponent;

import java.awt.Color;
import java.awt.GridLayout;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.JPanel;

/**
 * Dashboard to display performance statistics for classification based models
 */
class ClassificationDashboard extends JPanel implements CleanupRequiringComponent {

	/**
	 * Generated serial version ID
	 */
	private static final long serialVersionUID = -7310584389768968786L;

	/**
	 * Dashboard component to display the scores over time
	 */
	private ScoresOverTime scoresOverTime;

	/**
	 * Dashboard component to display the errors over time
	 */
	private ErrorsOverTime errorsOverTime;

	/**
	 * Dashboard component to display the scoring times for this model
	 */
	private ScoringTimes scoringTimes;

	/**
	 * Dashboard component to display the distribution of predicted classes for this model
	 */
	private ClassCounts predictionCounts;

	/**
	 * Dashboard component to display the distribution of actual classes for this model
	 */
	private ClassCounts actualCounts;

	/**
	 * Dashboard component to display the costs and gains for this model
	 */
	private CostsAndGains costsAndGains;

	/**
	 * Constructor, sets up the GUI and everything else.
	 */
	ClassificationDashboard() {
		initGUI();
	}

	/**
	 * Initializes the GUI.
	 */
	private void initGUI() {
		// A 2x2 grid filled in add order: scores, errors, the bottom row panel, then costs and
		// gains.
		setLayout(new GridLayout(2, 2, 20, 20));
		setBackground(Color.WHITE);

		// create sub components as charts
		scoresOverTime = new ScoresOverTime();
		ChartHeaderPanel scoresOverTimeHP = new ChartHeaderPanel("Scores", scoresOverTime);
		add(scoresOverTimeHP);
		errorsOverTime = new ErrorsOverTime();
		ChartHeaderPanel errorsOverTimeHP = new ChartHeaderPanel("Errors", errorsOverTime);
		add(errorsOverTimeHP);
		// This single grid cell holds three charts side by side: scoring times, predicted classes
		// and actual classes.
		JPanel bottomRowPanel = new JPanel(new GridLayout(1, 3));
		bottomRowPanel.setBackground(Color.WHITE);
		add(bottomRowPanel);
		scoringTimes = new ScoringTimes();
		ChartHeaderPanel scoringTimesOverTimeHP = new ChartHeaderPanel("Scoring Times (ms)", scoringTimes);
		bottomRowPanel.add(scoringTimesOverTimeHP);
		predictionCounts = new ClassCounts();
		ChartHeaderPanel predictionCountsHP = new ChartHeaderPanel("Predicted Classes", predictionCounts);
		bottomRowPanel.add(predictionCountsHP);
		actualCounts = new ClassCounts();
		ChartHeaderPanel actualCountsHP = new ChartHeaderPanel("Actual Classes", actualCounts);
		bottomRowPanel.add(actualCountsHP);
		costsAndGains = new CostsAndGains();
		ChartHeaderPanel costsAndGainsHP = new ChartHeaderPanel("Gains from Model", costsAndGains);
		add(costsAndGainsHP);

	}

	/**
	 * Updates the performance statistics data.
	 *
	 * @param deployment
	 *            the deployment
	 * @param performanceStatistics
	 *            the performance statistics
	 * @param timeframe
	 *            the timeframe to display
	 * @param costMatrix
	 *            the cost matrix to apply, may be null
	 */
	void updatePerformanceStatisticsData(Deployment deployment, PerformanceStatistics performanceStatistics,
			Timeframes timeframe, CostMatrix costMatrix) {

		// scores over time
		scoresOverTime.setScores(deployment, performanceStatistics.getScoresPerDayAndModel(),
				performanceStatistics.getScoresPerHourAndModel(), timeframe);

		// errors over time
		errorsOverTime.setErrors(deployment, performanceStatistics.getAverageErrorsPerDayAndModel(),
				performanceStatistics.getAverageErrorsPerHourAndModel(), timeframe);

		// scoring times
		scoringTimes.setTimes(deployment, performanceStatistics.getScoringTimesPerModel());

		// counts
		Map<String, Long> predictionCountValues = performanceStatistics.getPredictionCounts();
		Map<String, Long> actualCountValues = performanceStatistics.getActualCounts();
		// This is the sorted union of predicted and actual class names. Both pie charts get the
		// same set, so their slices line up, and a class missing from one map shows there as 0.
		// performanceStatistics must not be null, because its getters are called without a check.
		SortedSet<String> allClasses = new TreeSet<>();
		if (predictionCountValues != null) {
			allClasses.addAll(predictionCountValues.keySet());
		}
		if (actualCountValues != null) {
			allClasses.addAll(actualCountValues.keySet());
		}
		// A null count map gives an empty pie chart rather than an error.
		predictionCounts.setCounts(deployment, allClasses, predictionCountValues);
		actualCounts.setCounts(deployment, allClasses, actualCountValues);

		// costs and gains
		costsAndGains.setConfusionMatrices(deployment, performanceStatistics.getDailyConfusionMatrices(),
				performanceStatistics.getHourlyConfusionMatrices(), costMatrix, timeframe);

	}

	/**
	 * redraw all the charts
	 */
	void redrawPerformanceCharts() {
		// Updating only rebuilds the data. The charts are created on their first redraw, so this
		// must be called after updatePerformanceStatisticsData for anything to appear.
		scoresOverTime.redrawScoresChart();
		errorsOverTime.redrawErrorsChart();
		scoringTimes.redrawTimesChart();
		predictionCounts.redrawCountsChart();
		actualCounts.redrawCountsChart();
		costsAndGains.redrawGainChart();
	}

	@Override
	public void cleanUp() {
		// Each check allows cleanUp to run even if initGUI stopped before creating every
		// component.
		if (scoresOverTime != null) {
			scoresOverTime.cleanUp();
		}
		if (errorsOverTime != null) {
			errorsOverTime.cleanUp();
		}
		if (scoringTimes != null) {
			scoringTimes.cleanUp();
		}
		if (predictionCounts != null) {
			predictionCounts.cleanUp();
		}
		if (actualCounts != null) {
			actualCounts.cleanUp();
		}
		if (costsAndGains != null) {
			costsAndGains.cleanUp();
		}
	}
}
