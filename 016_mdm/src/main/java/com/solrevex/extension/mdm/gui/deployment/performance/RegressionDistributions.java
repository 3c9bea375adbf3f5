/*
 * Draws two bell curves, one for model predictions and one for actual values, from the mean and
 * standard deviation of each. setDistributions turns the two distributions into sampled values,
 * stored as a two-column example set wrapped as chart data. redrawDistributionsChart builds the
 * HTML5 chart on its first call and then fires a settings-changed event so the chart reads the
 * current data. The chart's provider reads the chartData field each time, so later
 * setDistributions calls change what is drawn without rebuilding the chart.
 */
package com.solrevex.extension.mdm.gui.deployment.performance;

import com.solrevex.charts.adapter.ChartDataAdapterFactory;
import com.solrevex.charts.configuration.ChartConfiguration;
import com.solrevex.charts.configuration.ChartGeneralConfiguration;
import com.solrevex.charts.configuration.ChartPlotConfiguration;
import com.solrevex.charts.configuration.impl.ChartPlotConfigurationObject;
import com.solrevex.charts.data.ChartData;
import com.solrevex.charts.util.ChartConfigUtilities;
import com.solrevex.example.Attribute;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.table.AttributeFactory;
import com.solrevex.example.utils.ExampleSetBuilder;
import com.solrevex.example.utils.ExampleSets;
import com.solrevex.extension.html5charts.gui.ChartConfigurationEventDistributor;
import com.solrevex.extension.html5charts.gui.ChartConfigurationProvider;
import com.solrevex.extension.html5charts.gui.chart.ChartDisplayPanel;
import com.solrevex.extension.mdm.Deployment;
import com.solrevex.extension.mdm.logging.NumericalDistribution;
import com.solrevex.extension.modelsimulator.preparation.statistics.MatchCalculator;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.gui.CleanupRequiringComponent;
import com.solrevex.tools.LogService;
import com.solrevex.tools.Ontology;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagLayout;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.EventListenerList;

/**
 * Shows the distributions of prediction values and actual values for regression models.
 */
class RegressionDistributions extends JPanel implements CleanupRequiringComponent {

    private static final long serialVersionUID = -1819196788236630327L;

    /**
     * Replaced on every createChartData call and read when needed by the provider that createChart
     * hands to the chart panel.
     */
    private ChartData chartData;
    private ExampleSet chartDataExampleSet;

    // chart objects
    private ChartConfigurationEventDistributor distributor;
    /**
     * Null until the first successful redraw, and again after cleanUp or a failed build; whether
     * it is null decides if redraw builds new components.
     */
    private ChartDisplayPanel chart;

    RegressionDistributions() {
        initGUI();
    }

    private void initGUI() {
        this.setLayout(new BorderLayout());
        this.setBackground(Color.WHITE);
        // Starts with an empty two-column data set, so a chart built before any data arrives still
        // has both columns to read.
        createChartData(null, null, null);
    }

    void setDistributions(Deployment deployment, NumericalDistribution predictionStats, NumericalDistribution actualStats) {
        // create new chart to display
        if (predictionStats != null) {
            createChartData(deployment, predictionStats, actualStats);
        } else {
            createChartData(deployment, null, null);
        }
    }

    void redrawDistributionsChart() {
        if (chart == null) {
            // create chart components
            final EventListenerList eventListener = new EventListenerList();
            distributor = () -> eventListener;
            chart = createChart();
            if (chart != null) {
                // add chart components to panel
                add(chart, BorderLayout.CENTER);
                distributor.fireSettingChangedEvent();
            } else {
                // When the chart cannot be built, a centered message takes its place and chart
                // stays null, so the next redraw tries the build again.
                JPanel chartErrorPanel = new JPanel(new GridBagLayout());
                chartErrorPanel.add(new JLabel("Cannot create chart - please check your log files."));
                add(chartErrorPanel, BorderLayout.CENTER);
            }
        }

        // redraw
        distributor.fireSettingChangedEvent();
    }

    private void createChartData(Deployment deployment, NumericalDistribution predictionStats, NumericalDistribution actualStats) {
        List<Attribute> attributes = new LinkedList<>();
        attributes.add(AttributeFactory.createAttribute("Predictions", Ontology.REAL));
        attributes.add(AttributeFactory.createAttribute("Actuals", Ontology.REAL));
        ExampleSetBuilder builder = ExampleSets.from(attributes);
        // Without a deployment or either distribution no rows are added, and the chart gets the
        // two columns with no data.
        if (deployment != null && predictionStats != null && actualStats != null) {
            // sampled prediction values
            ExampleSet predictionsData = MatchCalculator.createGaussianExampleSet("Values", predictionStats.getMean(), predictionStats.getStandardDeviation(), 5000, 1977L);
            double[] valuesPredictions = new double[predictionsData.size()];
            Attribute valueAtt = predictionsData.getAttributes().get("Values");
            int i = 0;
            for (Example example : predictionsData) {
                valuesPredictions[i++] = example.getValue(valueAtt);
            }
            // sampled actual values
            ExampleSet actualsData = MatchCalculator.createGaussianExampleSet("Values", actualStats.getMean(), actualStats.getStandardDeviation(), 5000, 1977L);
            double[] valuesActuals = new double[actualsData.size()];
            valueAtt = actualsData.getAttributes().get("Values");
            i = 0;
            for (Example example : actualsData) {
                valuesActuals[i++] = example.getValue(valueAtt);
            }
            // join prediction and actual values
            for (i = 0; i < valuesPredictions.length; i++) {
                builder.addRow(new double[]{valuesPredictions[i], valuesActuals[i]});
            }
        }
        chartDataExampleSet = builder.build();
        // The provider's getData returns this field, so swapping it here is what the chart shows
        // after the next settings-changed event.
        chartData = ChartDataAdapterFactory.INSTANCE.forObject(chartDataExampleSet);
    }

    private ChartDisplayPanel createChart() {
        final ChartConfiguration chartConfig = ChartConfigUtilities.INSTANCE.createEmptyChartConfiguration();
        chartConfig.getGeneralConfiguration().setZoomType(ChartGeneralConfiguration.ZoomType.NONE);
        chartConfig.getTooltipConfiguration().setShared(true);

        // configure legend
        chartConfig.getLegendConfiguration().setEnabled(true);
        chartConfig.getTooltipConfiguration().setEnabled(false);
        chartConfig.getXAxisConfiguration().getStyleConfiguration().getTitleStyle().setBold(true);
        chartConfig.getYAxisConfigurations().get(0).getStyleConfiguration().getTitleStyle().setBold(true);

        ChartPlotConfiguration plotConfig = new ChartPlotConfigurationObject();
        // Both columns go into a single bellcurve plot, so one curve is drawn for each column from
        // its row values.
        plotConfig.setColumns(Arrays.asList("Predictions", "Actuals"));
        plotConfig.setPlotType("bellcurve");

        plotConfig.getStyleConfiguration().setColors(ChartTools.CHART_COLOR_PALETTE);
        // Colors are built as CSS rgba strings with alpha 0.7 so overlapping curves stay visible
        // through each other; the dimmed color is listed first and the light one second.
        String colorStringTraining = "rgba(" + ChartTools.NORMAL_DIMMED_COLOR.getRed() + "," + ChartTools.NORMAL_DIMMED_COLOR.getGreen() + "," + ChartTools.NORMAL_DIMMED_COLOR.getBlue() + "," + 0.7 + ")";
        String colorStringScoring = "rgba(" + ChartTools.NORMAL_LIGHT_COLOR.getRed() + "," + ChartTools.NORMAL_LIGHT_COLOR.getGreen() + "," + ChartTools.NORMAL_LIGHT_COLOR.getBlue() + "," + 0.7 + ")";
        plotConfig.getStyleConfiguration().setColors(new String[]{colorStringTraining, colorStringScoring});

        plotConfig.getTypeSpecificConfiguration().setValue("hidden-flag-export-disabled", true);

        // add all plots to chart configuration
        chartConfig.setPlotConfigurations(Collections.singletonList(plotConfig));

        try {
            // The anonymous provider returns the chartData field at call time, not a copy taken
            // now, so data set later shows up without a new panel.
            return new ChartDisplayPanel(new ChartConfigurationProvider() {
                @Override
                public ChartData getData() {
                    return chartData;
                }

                @Override
                public ChartConfiguration getConfiguration() {
                    return chartConfig;
                }
            }, distributor, true);
        } catch (Exception e) {
            // Any failure while building the panel is logged and turned into a null return, which
            // redraw shows as an error message.
            LogService.getRoot().log(Level.WARNING, "Cannot create HTML5 charts: " + e.getMessage(), e);
        }
        return null;
    }

    @Override
    public void cleanUp() {
        // Removing all children also drops an error panel; resetting chart to null makes the next
        // redraw build a fresh chart with a new distributor.
        removeAll();
        if (chart != null) {
            chart.disposeChartPanel();
            chart = null;
        }
    }
}
