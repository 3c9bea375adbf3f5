/*
 * Holds the chart panel that shows one error-rate line per model over time. The parent calls
 * setErrors, which rebuilds a three-column example set (date, error percentage, model) and wraps
 * it as chart data, and then calls redrawErrorsChart, which builds the chart once and fires a
 * settings-changed event so it reads the data again. The chart's provider reads the chartData
 * field each time it is asked, so swapping that field and firing the event is all a refresh needs.
 * cleanUp disposes the chart, and the next redraw builds a new one.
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

import org.apache.commons.math3.util.Precision;

/**
 * This panel displays a chart, comparing the errors of different models.
 *
 */
class ErrorsOverTime extends JPanel implements CleanupRequiringComponent {

    private static final long serialVersionUID = -1819196788236630327L;

    // The ChartData used in the chart panel
    private ChartData chartData;

    /**
     * Example set behind chartData; it is replaced, not edited, on every createChardData call.
     */
    private ExampleSet chartDataExampleSet;
    /**
     * Event source shared with the chart; it is created together with the chart in
     * redrawErrorsChart, so it is null until the first redraw.
     */
    private ChartConfigurationEventDistributor distributor;
    private ChartDisplayPanel chart;


    /**
     * The constructor. Automatically adds all UI Components and initializes them.
     */
    ErrorsOverTime() {
        initGUI();
    }

    // Initializes the GUI
    private void initGUI() {
        this.setLayout(new BorderLayout());
        this.setBackground(Color.WHITE);

        // create empty chart data from the start.
        createChardData(null, null, false);
    }

    // Called by the parent panel if new data arrives
    void setErrors(Deployment deployment, Map<String, DateValue[]> errorsPerDayAndModel, Map<String, DateValue[]> errorsPerHourAndModel, Timeframes timeframe) {
        // A null per-day map gives empty chart data even when the hourly map is present.
        if (errorsPerDayAndModel != null) {
            // Only the last-day timeframe uses hourly points, which are built with a date-time
            // column instead of a date-only one.
            if (Timeframes.LAST_DAY.equals(timeframe)) {
                createChardData(deployment, errorsPerHourAndModel, true);
            } else {
                createChardData(deployment, errorsPerDayAndModel, false);
            }
        } else {
            createChardData(deployment, null, false);
        }
    }

    // Creates the chart if it does not exist yet and refreshes it
    void redrawErrorsChart() {
        // The chart is built only once; later calls skip this block and just fire the refresh
        // event below.
        if (chart == null) {
            EventListenerList eventListener = new EventListenerList();
            // The lambda fixes the listener list the distributor hands out, so
            // fireSettingChangedEvent reaches whatever the chart registered on it.
            distributor = () -> eventListener;
            chart = createChart();
            if (chart != null) {
                this.add(chart, BorderLayout.CENTER);
                distributor.fireSettingChangedEvent();
            } else {
                // If chart creation failed, a message panel takes the chart's place.
                JPanel chartErrorPanel = new JPanel(new GridBagLayout());
                chartErrorPanel.add(new JLabel("Cannot create chart - please check your log files."));
                this.add(chartErrorPanel, BorderLayout.CENTER);
            }
        }
        // Tells the chart its settings changed, so it asks the provider again and picks up the
        // current chartData.
        distributor.fireSettingChangedEvent();
    }

    // Creates the data for the chart to display the errors.
    private void createChardData(Deployment deployment, Map<String, DateValue[]> errors, boolean includingTime) {
        List<Attribute> attributes = new LinkedList<>();

        // create the attributes - a date/time, one for the errors and a nominal one for the model
        if (includingTime) {
            // Hourly data needs a date-time type so that points on the same day keep their hour.
            attributes.add(AttributeFactory.createAttribute("Date", Ontology.DATE_TIME));
        } else {
            attributes.add(AttributeFactory.createAttribute("Date", Ontology.DATE));
        }
        attributes.add(AttributeFactory.createAttribute("Errors", Ontology.REAL));
        // Kept in a local so the fill loop can map each model name to its nominal index.
        final Attribute modelAtt = AttributeFactory.createAttribute("Model", Ontology.NOMINAL);
        attributes.add(modelAtt);

        ExampleSetBuilder builder = ExampleSets.from(attributes);

        // now actually create the error data
        try {
            // With no deployment or no error map, the builder is built with no rows and the chart
            // is left empty.
            if (deployment != null && errors != null) {
                // infer whether we need to show dates or whether we can show that text
                boolean useDateForName = false;
                Set<String> modelNames = new HashSet<>();
                // If two model IDs resolve to the same name, for example two models both named
                // "GBT", every series label gets the model's creation time appended so the lines
                // stay distinct.
                for (String modelID : errors.keySet()) {
                    String modelName = deployment.getModelByID(modelID).getName();
                    if (modelNames.contains(modelName)) {
                        useDateForName = true;
                        break;
                    }
                    modelNames.add(modelName);
                }
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


                // fill actual data
                for (Map.Entry<String, DateValue[]> entry : errors.entrySet()) {
                    Model model = deployment.getModelByID(entry.getKey());
                    String modelName = model.getName();
                    if (useDateForName) {
                        modelName = modelName + " (" + dateFormat.format(model.getCreationDate()) + ")";
                    }
                    for (DateValue error : entry.getValue()) {
                        // Each row stores the date as epoch milliseconds, the error times 100
                        // rounded to one decimal place (0.12345 becomes 12.3), and the model
                        // label's nominal index.
                        builder.addRow(new double[]{error.getDate().getTime(), Precision.round((error.getValue() * 100), 1), modelAtt.getMapping().mapString(modelName)});
                    }
                }
            }
        } catch (RepositoryException e) {
            //really hope we do not get there, but just in case
            LogService.getRoot().log(Level.WARNING, "Problem during creation of chart data: " + e.getMessage(), e);
        }
        // Built outside the try, so rows added before a repository failure are still shown.
        chartDataExampleSet = builder.build();
        chartData = ChartDataAdapterFactory.INSTANCE.forObject(chartDataExampleSet);
    }

    // Creates the actual chart.
    private ChartDisplayPanel createChart() {
        // Builds a fixed chart setup with one line plot of Errors against Date, split into one
        // series per model.
        final ChartConfiguration chartConfig = ChartConfigUtilities.INSTANCE.createEmptyChartConfiguration();

        // common config
        chartConfig.getGeneralConfiguration().setZoomType(ChartGeneralConfiguration.ZoomType.NONE);
        chartConfig.getTooltipConfiguration().setShared(true);

        // X axis
        chartConfig.getXAxisConfiguration().setColumn("Date");
        chartConfig.getXAxisConfiguration().getStyleConfiguration().getTitleStyle().setBold(true);

        // plots
        final ChartPlotConfiguration errorPlotConfig = new ChartPlotConfigurationObject();
        errorPlotConfig.setColumns(Collections.singletonList("Errors"));
        errorPlotConfig.setPlotType("line");
        Map<String, String> stackedColorColumns = new HashMap<String, String>();
        // The color_group column maps to Model, so each model gets its own colored line from the
        // palette.
        stackedColorColumns.put("color_group", "Model");
        errorPlotConfig.setAdditionalColumns(stackedColorColumns);


        errorPlotConfig.getStyleConfiguration().setColors(ChartTools.CHART_COLOR_PALETTE);
        errorPlotConfig.getStyleConfiguration().setMarkersEnabled(true);
        errorPlotConfig.getTooltipConfiguration().setValueSuffix("%");
        errorPlotConfig.getTypeSpecificConfiguration().setValue("hidden-flag-export-disabled", true);

        // Y axis
        final ChartYAxisConfiguration yAxis = chartConfig.getYAxisConfigurations().get(0);
        yAxis.getStyleConfiguration().setVisible(true);
        yAxis.getStyleConfiguration().getLabelConfiguration().setEnabled(true);
        yAxis.getStyleConfiguration().getTitleStyle().setBold(true);
        yAxis.getStyleConfiguration().getLabelConfiguration().setFormat("{y}%");
        // The y axis starts at 0 because error percentages are never negative.
        yAxis.setMinValue(0.0);

        // compose
        chartConfig.setPlotConfigurations(Collections.singletonList(errorPlotConfig));

        // now create chart
        try {
            // Both getters read the current fields, so later data swaps are seen without
            // rebuilding the panel.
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
            LogService.getRoot().log(Level.WARNING, "Cannot create HTML5 charts: " + e.getMessage(), e);
            // A null return makes redrawErrorsChart show the error label instead of a chart.
            return null;
        }
    }

    @Override
    public void cleanUp() {
        // Removes the chart or error panel from this container before the chart is disposed.
        removeAll();
        if (chart != null) {
            chart.disposeChartPanel();
            // Clearing the reference makes the next redrawErrorsChart build a new chart and
            // distributor.
            chart = null;
        }
    }

}
