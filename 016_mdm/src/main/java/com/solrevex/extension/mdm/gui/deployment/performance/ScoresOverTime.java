/*
 * Shows how many rows each model scored over time as a stacked column chart, with one color per
 * model. setScores picks the hourly series for the last-day timeframe and the daily series
 * otherwise. createChartData flattens the per-model date/value arrays into rows of date, rounded
 * count and model name. redrawScoresChart builds the HTML5 chart on first use and then fires a
 * settings-changed event; the chart's provider reads the chartData field at that moment, so new
 * data appears without rebuilding, and cleanUp disposes the chart so a later redraw creates it
 * again.
 */
package com.solrevex.extension.mdm.gui.deployment.performance;

import com.solrevex.charts.adapter.ChartDataAdapterFactory;
import com.solrevex.charts.configuration.ChartConfiguration;
import com.solrevex.charts.configuration.ChartGeneralConfiguration;
import com.solrevex.charts.configuration.ChartPlotConfiguration;
import com.solrevex.charts.configuration.ChartYAxisConfiguration;
import com.solrevex.charts.configuration.impl.ChartPlotConfigurationObject;
import com.solrevex.charts.data.ChartData;
import com.solrevex.charts.util.ChartConfigUtilities;
import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.table.AttributeFactory;
import com.solrevex.example.utils.ExampleSetBuilder;
import com.solrevex.example.utils.ExampleSets;
import com.solrevex.extension.html5charts.gui.ChartConfigurationEventDistributor;
import com.solrevex.extension.html5charts.gui.ChartConfigurationProvider;
import com.solrevex.extension.html5charts.gui.chart.ChartDisplayPanel;
import com.solrevex.extension.mdm.Deployment;
import com.solrevex.extension.mdm.Model;
import com.solrevex.extension.mdm.tools.DateValue;
import com.solrevex.extension.mdm.tools.Timeframes;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.gui.CleanupRequiringComponent;
import com.solrevex.repository.RepositoryException;
import com.solrevex.tools.LogService;
import com.solrevex.tools.Ontology;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagLayout;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.EventListenerList;

/**
 * Shows the number of scored rows, over time, by model
 */
class ScoresOverTime extends JPanel implements CleanupRequiringComponent {

    private static final long serialVersionUID = -1819196788236630327L;

    /**
     * Replaced on each createChartData call; the provider built in createChart returns whatever
     * this holds when the chart asks.
     */
    private ChartData chartData;
    private ExampleSet chartDataExampleSet;

    // chart objects
    private ChartConfigurationEventDistributor distributor;
    /**
     * Null until a successful redraw, and again after cleanUp; redraw only builds components while
     * this is null.
     */
    private ChartDisplayPanel chart;

    ScoresOverTime() {
        initGUI();
    }

    private void initGUI() {
        this.setLayout(new BorderLayout());
        this.setBackground(Color.WHITE);
        // Starts with empty date-only data, so a chart built before any scores arrive still has
        // its columns.
        createChartData(null, null, false);
    }

    void setScores(Deployment deployment, Map<String, DateValue[]> scoresPerDayAndModel, Map<String, DateValue[]> scoresPerHourAndModel, Timeframes timeframe) {
        // create new chart to display
        if (scoresPerDayAndModel != null) {
            if (Timeframes.LAST_DAY.equals(timeframe)) {
                createChartData(deployment, scoresPerHourAndModel, true);
            } else {
                createChartData(deployment, scoresPerDayAndModel, false);
            }
        } else {
            createChartData(deployment, null, false);
        }
    }

    void redrawScoresChart() {
        if (chart == null) {
            // create chart components
            final EventListenerList eventListener = new EventListenerList();
            // The distributor only exposes this listener list; it must be set before createChart,
            // which hands it to the chart panel so fired events reach the chart.
            distributor = () -> eventListener;
            chart = createChart();
            if (chart != null) {
                // add chart components to panel
                add(chart, BorderLayout.CENTER);
                distributor.fireSettingChangedEvent();
            } else {
                // If building failed, a message replaces the chart and chart stays null, so the
                // next redraw attempts the build again.
                JPanel chartErrorPanel = new JPanel(new GridBagLayout());
                chartErrorPanel.add(new JLabel("Cannot create chart - please check your log files."));
                add(chartErrorPanel, BorderLayout.CENTER);
            }
        }

        // redraw
        distributor.fireSettingChangedEvent();
    }

    private void createChartData(Deployment deployment, Map<String, DateValue[]> scores, boolean includingTime) {
        List<Attribute> attributes = new LinkedList<>();
        // Hourly data keeps the time of day in a date-time column and daily data uses a date-only
        // column; both are named Date so the x-axis setting in createChart works for either.
        if (includingTime) {
            attributes.add(AttributeFactory.createAttribute("Date", Ontology.DATE_TIME));
        } else {
            attributes.add(AttributeFactory.createAttribute("Date", Ontology.DATE));
        }
        attributes.add(AttributeFactory.createAttribute("Scores", Ontology.INTEGER));
        // Model is nominal, so each display name is mapped to an index and that index is what the
        // row stores.
        Attribute modelAtt = AttributeFactory.createAttribute("Model", Ontology.NOMINAL);
        attributes.add(modelAtt);
        ExampleSetBuilder builder = ExampleSets.from(attributes);
        try {
            if (deployment != null) {
                if (scores != null) {
                    // append the creation date to model names if names are not unique
                    boolean useDateForName = false;
                    Set<String> modelNames = new HashSet<>();
                    for (String modelID : scores.keySet()) {
                        String modelName = deployment.getModelByID(modelID).getName();
                        if (modelNames.contains(modelName)) {
                            useDateForName = true;
                            break;
                        } else {
                            modelNames.add(modelName);
                        }
                    }

                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    for (Map.Entry<String, DateValue[]> entry : scores.entrySet()) {
                        Model model = deployment.getModelByID(entry.getKey());
                        String modelName = model.getName();
                        if (useDateForName) {
                            modelName += " (" + dateFormat.format(model.getCreationDate()) + ")";
                        }

                        for (DateValue score : entry.getValue()) {
                            // Each point becomes one row holding the date as epoch milliseconds,
                            // the value rounded to a whole number (12.6 becomes 13) and the
                            // model's nominal index, which stacking uses to group rows by model.
                            builder.addRow(new double[]{score.getDate().getTime(), (int) Math.round(score.getValue()), modelAtt.getMapping().mapString(modelName)});
                        }
                    }
                }
            }
        } catch (RepositoryException e) {
            // A repository failure while reading models is logged; rows added before it are kept,
            // because the set is still built below the catch.
            LogService.getRoot().log(Level.WARNING, "Problem during creation of chart data: " + e.getMessage(), e);
        }
        chartDataExampleSet = builder.build();
        chartData = ChartDataAdapterFactory.INSTANCE.forObject(chartDataExampleSet);
    }

    private ChartDisplayPanel createChart() {
        final ChartConfiguration chartConfig = ChartConfigUtilities.INSTANCE.createEmptyChartConfiguration();
        chartConfig.getGeneralConfiguration().setZoomType(ChartGeneralConfiguration.ZoomType.NONE);
        chartConfig.getTooltipConfiguration().setShared(true);

        // The x-axis uses the Date column for both daily and hourly data.
        chartConfig.getXAxisConfiguration().setColumn("Date");
        chartConfig.getXAxisConfiguration().getStyleConfiguration().getTitleStyle().setBold(true);

        ChartPlotConfiguration scorePlotConfig = new ChartPlotConfigurationObject();
        scorePlotConfig.setColumns(Collections.singletonList("Scores"));
        scorePlotConfig.setPlotType("column");
        Map<String, String> stackedColorColumns = new HashMap<>();
        // Mapping color_group to Model splits the Scores column into one series per model, and
        // STACK_VALUES stacks those series on each date, so a column's height is the total for
        // that date.
        stackedColorColumns.put("color_group", "Model");
        scorePlotConfig.setAdditionalColumns(stackedColorColumns);
        scorePlotConfig.setStackingType(ChartPlotConfiguration.StackingType.STACK_VALUES);
        scorePlotConfig.getStyleConfiguration().setColors(ChartTools.CHART_COLOR_PALETTE);
        scorePlotConfig.getTypeSpecificConfiguration().setValue("hidden-flag-export-disabled", true);

        ChartYAxisConfiguration yAxis = chartConfig.getYAxisConfigurations().get(0);
        yAxis.getStyleConfiguration().setVisible(true);
        yAxis.getStyleConfiguration().getLabelConfiguration().setEnabled(true);
        yAxis.getStyleConfiguration().getTitleStyle().setBold(true);
        // The y-axis starts at 0 whatever the smallest count is.
        yAxis.setMinValue(0d);

        // add all plots to chart configuration
        chartConfig.setPlotConfigurations(Collections.singletonList(scorePlotConfig));

        try {
            // The provider returns the chartData field at call time, so scores set after the chart
            // exists are drawn on the next settings-changed event.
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
            // Any failure while building the panel is logged and becomes a null return, which
            // redraw shows as an error message.
            LogService.getRoot().log(Level.WARNING, "Cannot create HTML5 charts: " + e.getMessage(), e);
        }
        return null;
    }

    @Override
    public void cleanUp() {
        // Removing all children also drops an error panel; resetting chart to null makes the next
        // redraw build a new chart and distributor.
        removeAll();
        if (chart != null) {
            chart.disposeChartPanel();
            chart = null;
        }
    }
}
