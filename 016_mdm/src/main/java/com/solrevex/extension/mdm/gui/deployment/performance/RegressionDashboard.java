/*
 * Lays out four performance charts for a regression deployment in a two-by-two grid and forwards
 * data and redraw requests to them. Callers first pass a deployment's statistics and timeframe to
 * updatePerformanceStatisticsData, which hands each chart its own slice of the statistics. They
 * then call redrawPerformanceCharts so each chart renders what it was last given. cleanUp passes
 * the cleanup on to every chart.
 */
package com.solrevex.extension.mdm.gui.deployment.performance;

import com.solrevex.extension.mdm.Deployment;
import com.solrevex.extension.mdm.logging.PerformanceStatistics;
import com.solrevex.extension.mdm.tools.Timeframes;
import com.solrevex.extension.modelsimulator.ui.ChartHeaderPanel;
import com.solrevex.gui.CleanupRequiringComponent;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

/**
 * Dashboard showing regression model evolution over time
 */
class RegressionDashboard extends JPanel implements CleanupRequiringComponent {

    private static final long serialVersionUID = 369201663092882802L;

    /**
     * Child charts are created once in initGUI and kept for the panel's lifetime, so later updates
     * and redraws reach the same instances that sit in the grid.
     */
    private ScoresOverTime scoresOverTime;
    private ErrorsOverTime errorsOverTime;
    private ScoringTimes scoringTimes;
    private RegressionDistributions regressionDistributions;

    /**
     * Create empty overview - to be updated with {@link #updatePerformanceStatisticsData} and {@link #redrawPerformanceCharts}
     */
    RegressionDashboard() {
        initGUI();
    }

    private void initGUI() {
        this.setLayout(new GridBagLayout());
        this.setBackground(Color.WHITE);

        // One constraints object is reused for all four cells and only gridx and gridy change, so
        // each cell fills its area; with equal weights of 1, spare width and height are split
        // evenly between the cells.
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(0, 0, 0, 0);
        c.gridheight = 1;
        c.gridwidth = 1;
        c.weightx = 1;
        c.weighty = 1;

        // Scores go top-left at (0,0), errors top-right at (1,0), scoring times bottom-left at
        // (0,1) and distributions bottom-right at (1,1).
        scoresOverTime = new ScoresOverTime();
        ChartHeaderPanel scoresOverTimeHP = new ChartHeaderPanel("Scores", scoresOverTime);
        c.gridx = 0;
        c.gridy = 0;
        this.add(scoresOverTimeHP, c);

        errorsOverTime = new ErrorsOverTime();
        ChartHeaderPanel errorsOverTimeHP = new ChartHeaderPanel("Errors", errorsOverTime);
        c.gridx = 1;
        c.gridy = 0;
        this.add(errorsOverTimeHP, c);

        scoringTimes = new ScoringTimes();
        ChartHeaderPanel scoringTimesOverTimeHP = new ChartHeaderPanel("Scoring Times for 1,000 Rows (ms)", scoringTimes);
        c.gridx = 0;
        c.gridy = 1;
        this.add(scoringTimesOverTimeHP, c);

        regressionDistributions = new RegressionDistributions();
        ChartHeaderPanel regressionDistributionsHP = new ChartHeaderPanel("Predictions vs. Actual Values", regressionDistributions);
        c.gridx = 1;
        c.gridy = 1;
        this.add(regressionDistributionsHP, c);
    }

    /**
     * Set new data for the charts - to be displayed with {@link #redrawPerformanceCharts} later.
     */
    void updatePerformanceStatisticsData(Deployment deployment, PerformanceStatistics performanceStatistics, Timeframes timeframe) {
        // Scores and errors receive both daily and hourly series plus the timeframe, so they can
        // choose the resolution; scoring times and distributions get only aggregate data and no
        // timeframe.
        this.scoresOverTime.setScores(deployment, performanceStatistics.getScoresPerDayAndModel(), performanceStatistics.getScoresPerHourAndModel(), timeframe);
        this.errorsOverTime.setErrors(deployment, performanceStatistics.getAverageErrorsPerDayAndModel(), performanceStatistics.getAverageErrorsPerHourAndModel(), timeframe);
        this.scoringTimes.setTimes(deployment, performanceStatistics.getScoringTimesPerModel());
        this.regressionDistributions.setDistributions(deployment, performanceStatistics.getPredictionStats(), performanceStatistics.getActualStats());
    }

    /**
     * Display new data for the charts, after updating with {@link #updatePerformanceStatisticsData} before
     */
    void redrawPerformanceCharts() {
        // Each chart draws whatever its last set call stored, so this must follow
        // updatePerformanceStatisticsData for new statistics to appear.
        this.scoresOverTime.redrawScoresChart();
        this.errorsOverTime.redrawErrorsChart();
        this.scoringTimes.redrawTimesChart();
        this.regressionDistributions.redrawDistributionsChart();
    }

    @Override
    public void cleanUp() {
        if (scoresOverTime != null) {
            scoresOverTime.cleanUp();
        }
        if (errorsOverTime != null) {
            errorsOverTime.cleanUp();
        }
        if (scoringTimes != null) {
            scoringTimes.cleanUp();
        }
        if (regressionDistributions != null) {
            regressionDistributions.cleanUp();
        }
    }
}
