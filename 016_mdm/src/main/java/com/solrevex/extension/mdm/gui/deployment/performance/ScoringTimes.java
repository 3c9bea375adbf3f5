/*
 * Turns a map of per-model times into a two-column data set and shows it as a column chart with
 * one bar per model. The constructor builds an empty data set. setTimes rebuilds the data from a
 * deployment and a map of model IDs to times. redrawTimesChart builds the chart panel when none
 * exists and then fires a settings-changed event through the distributor the panel was built with.
 * The panel's provider reads the chartData field when it is called, so setTimes must come before
 * redrawTimesChart for new values to be shown. cleanUp disposes the panel, so the next redraw
 * builds a new one.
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
 * Shows scoring times per model in a column chart.
 */
class ScoringTimes extends JPanel implements CleanupRequiringComponent {

	private static final long serialVersionUID = -1819196788236630327L;

	/**
	 * Adapter over chartDataExampleSet, replaced by every createChartData call and read live by
	 * the chart's configuration provider.
	 */
	private ChartData chartData;
	private ExampleSet chartDataExampleSet;
	/**
	 * Created together with the chart; the lambda captures one listener list, which the chart and
	 * later redraws share.
	 */
	private ChartConfigurationEventDistributor distributor;
	private ChartDisplayPanel chart;
	
	
	ScoringTimes() {
		initGUI();
	}

	private void initGUI() {
		setLayout(new BorderLayout());
		setBackground(Color.WHITE);
		// Starts from an empty two-column set, so the provider has non-null data before any times
		// arrive.
		createChartData(null, null);
	}
	
	/**
	 * Both branches only rebuild the data; the visible chart does not change until
	 * redrawTimesChart runs.
	 */
	void setTimes(Deployment deployment, Map<String, Double> timesPerModel) {
		if (timesPerModel != null) {
			createChartData(deployment, timesPerModel);
		} else {
			createChartData(deployment, null);
		}
	}
	
	/**
	 * The first call, or the first call after cleanUp, creates the distributor and chart; if
	 * creation fails, a message panel is added instead of the chart.
	 */
	void redrawTimesChart() {
		if (chart == null) {
			EventListenerList eventListener = new EventListenerList();
			distributor = () -> eventListener;
			chart = createChart();
			if (chart != null) {
				add(chart, BorderLayout.CENTER);
				distributor.fireSettingChangedEvent();
			} else {
				JPanel chartErrorPanel = new JPanel(new GridBagLayout());
				chartErrorPanel.add(new JLabel("Cannot create chart - please check your log files."));
				add(chartErrorPanel, BorderLayout.CENTER);
			}
		}
		distributor.fireSettingChangedEvent();
	}

	/**
	 * Builds rows of (rounded time, model label index). A null deployment or map leaves the set
	 * empty, which gives a chart with no bars.
	 */
	private void createChartData(Deployment deployment, Map<String, Double> times) {
		List<Attribute> attributes = new LinkedList<>();
		attributes.add(AttributeFactory.createAttribute("Times", Ontology.INTEGER));
		Attribute modelAtt = AttributeFactory.createAttribute("Model", Ontology.NOMINAL);
		attributes.add(modelAtt);
		ExampleSetBuilder builder = ExampleSets.from(attributes);
		try {
			if (deployment != null && times != null) {
				// check duplicate names
				boolean useDateForName = false;
				// Model names are compared before any rows are built; IDs that the deployment does
				// not know are skipped here.
				Set<String> modelNames = new HashSet<>();
				for (String modelID : times.keySet()) {
					Model model = deployment.getModelByID(modelID);
					if (model == null) {
						continue;
					}
					String modelName = deployment.getModelByID(modelID).getName();
					if (modelNames.contains(modelName)) {
						// A single repeated name makes every label carry its creation date, for
						// example "Churn (yyyy-MM-dd HH:mm:ss)", not only the colliding ones.
						useDateForName = true;
						break;
					}
					modelNames.add(modelName);
				}

				// build example set
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				for (Map.Entry<String, Double> entry : times.entrySet()) {
					Model model = deployment.getModelByID(entry.getKey());
					// Unknown IDs all share this label, so they map to a single nominal value.
					String modelName = "unknown";
					if (model != null) {
						modelName = model.getName();
						if (useDateForName) {
							modelName += " (" + dateFormat.format(model.getCreationDate()) + ")";
						}
					}
					// The time is rounded before it is stored, so 12.6 becomes 13; mapString gives
					// the same index each time the same label repeats.
					builder.addRow(new double[] {(int) Math.round(entry.getValue()), modelAtt.getMapping().mapString(modelName)});
				}
			}
		} catch (RepositoryException e) {
			// Rows added before the failure stay; the set is still built and published below.
			LogService.getRoot().log(Level.WARNING, "Problem during creation of chart data: " + e.getMessage(), e);
		}
		chartDataExampleSet = builder.build();
		chartData = ChartDataAdapterFactory.INSTANCE.forObject(chartDataExampleSet);
	}


	/**
	 * Configures one column plot of Times against Model, colored per model through the color_group
	 * column, with no legend or zoom and a y-axis starting at zero.
	 */
	private ChartDisplayPanel createChart() {
		ChartConfiguration chartConfig = ChartConfigUtilities.INSTANCE.createEmptyChartConfiguration();
		chartConfig.getGeneralConfiguration().setZoomType(ChartGeneralConfiguration.ZoomType.NONE);
		chartConfig.getTooltipConfiguration().setShared(true);
		chartConfig.getLegendConfiguration().setEnabled(false);
		chartConfig.getXAxisConfiguration().setColumn("Model");
		chartConfig.getXAxisConfiguration().getStyleConfiguration().getTitleStyle().setBold(true);
		chartConfig.getXAxisConfiguration().getStyleConfiguration().getTitleStyle().setColor("#ffffff");
		chartConfig.getXAxisConfiguration().getStyleConfiguration().getLabelConfiguration().getStyle().setBold(true);
		ChartPlotConfiguration timePlotConfig = new ChartPlotConfigurationObject();
		timePlotConfig.setColumns(Collections.singletonList("Times"));
		timePlotConfig.setPlotType("column");
		Map<String, String> stackedColorColumns = new HashMap<>();
		stackedColorColumns.put("color_group", "Model");
		timePlotConfig.setAdditionalColumns(stackedColorColumns);
		timePlotConfig.getStyleConfiguration().setColors(ChartTools.CHART_COLOR_PALETTE);
		timePlotConfig.getTypeSpecificConfiguration().setValue("hidden-flag-export-disabled", true);
		ChartYAxisConfiguration yAxis = chartConfig.getYAxisConfigurations().get(0);
		yAxis.getStyleConfiguration().setVisible(true);
		yAxis.getStyleConfiguration().getTitleStyle().setColor("#ffffff");
		yAxis.getStyleConfiguration().getLabelConfiguration().setEnabled(true);
		yAxis.getStyleConfiguration().getTitleStyle().setBold(true);
		yAxis.setMinValue(0.0);
		chartConfig.setPlotConfigurations(Collections.singletonList(timePlotConfig));
		try {
			// The provider returns the chartData field itself, so later setTimes calls reach this
			// panel without rebuilding it.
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
			// Any construction failure becomes null, which redrawTimesChart turns into the message
			// panel.
			LogService.getRoot().log(Level.WARNING, "Cannot create HTML5 charts: " + e.getMessage(), e);
			return null;
		}
	}

	
	@Override
	public void cleanUp() {
		// Removes the chart or message panel from this container before disposing the chart.
		removeAll();
		if (chart != null) {
			chart.disposeChartPanel();
			chart = null;
		}
	}

}
