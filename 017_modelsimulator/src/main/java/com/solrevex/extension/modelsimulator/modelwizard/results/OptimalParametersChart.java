/*
 * Builds a Swing panel that charts how each tried parameter combination performed. The constructor
 * first copies the input example set into chartData, scaling the performance column to percent and
 * rounding the other columns. It then picks a chart by attribute count: two attributes give a
 * column chart, three a bubble scatter and four a 3D scatter. The chart panel reads chartData and
 * its own configuration through a provider and registers with the shared distributor. Firing a
 * setting-changed event, once at construction and again from updateChart, tells that panel to
 * redraw, so the data must be built before the chart panel is created.
 */
package com.solrevex.extension.modelsimulator.modelwizard.results;

import com.solrevex.charts.adapter.ChartDataAdapterFactory;
import com.solrevex.charts.configuration.ChartConfiguration;
import com.solrevex.charts.configuration.ChartGeneralConfiguration;
import com.solrevex.charts.configuration.ChartPlotConfiguration;
import com.solrevex.charts.configuration.ChartYAxisConfiguration;
import com.solrevex.charts.configuration.impl.ChartPlotConfigurationObject;
import com.solrevex.charts.configuration.impl.ChartYAxisConfigurationObject;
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
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.tools.LogService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.EventListenerList;

import org.apache.commons.math3.util.Precision;

/**
 * This class creates a preview plot/chart of the recommended values for the best parameters of the specified process.
 *
 */
class OptimalParametersChart extends JPanel {

	private static final long serialVersionUID = -2234200408621019999L;

	/** Distributor notifies the listeners the chart is based on that the setting has changed and the chart needs to be updated. */
	private EventListenerList eventListener = new EventListenerList();
	/**
	 * The lambda only hands back the eventListener list, so every chart panel given this
	 * distributor shares that one list, and fireSettingChangedEvent reaches all of them through
	 * it.
	 */
	private ChartConfigurationEventDistributor distributor = () -> eventListener;

	/**
	 * The percent-scaled, rounded copy of the input rows; the original example set is left as it
	 * is.
	 */
	private ExampleSet chartDataExampleSet;
	/**
	 * Adapter over chartDataExampleSet; each provider's getData returns this field, so it must be
	 * set before a chart panel asks for data.
	 */
	private ChartData chartData;

	/**
	 * Constructor.
	 */
	OptimalParametersChart(ExampleSet allPerformances, Attribute performanceAttribute,
						   boolean logXAxis, boolean logYAxis, boolean logZAxis) {
		initGUI(allPerformances, performanceAttribute, logXAxis, logYAxis, logZAxis);
	}

	/**
	 * Initialize GUI.
	 */
	private void initGUI(ExampleSet allPerformances, Attribute performanceAtt, boolean logXAxis,
						 boolean logYAxis, boolean logZAxis) {

		this.setLayout(new BorderLayout());
		this.setBackground(Color.WHITE);

		// Runs before getChartPanel so that chartData is already filled when the chart panel and
		// its provider are created.
		createParametersChartData(allPerformances, performanceAtt);

		// model points
		this.add(getChartPanel(allPerformances, logXAxis, logYAxis, logZAxis), BorderLayout.CENTER);

		// Notifies the newly added chart panel through the shared listener list so it picks up its
		// data and configuration for the first time.
		distributor.fireSettingChangedEvent();
	}

	/**
	 * Expects the parameter attributes to come first in iteration order and the performance
	 * attribute last. Any attribute count other than 2, 3 or 4 leaves the result null.
	 */
	private JPanel getChartPanel(ExampleSet allPerformances, boolean logXAxis, boolean logYAxis, boolean logZAxis) {

		JPanel chartPanel = null;

		Iterator<Attribute> iterator = allPerformances.getAttributes().iterator();

		// For example, attributes [C, accuracy] give a column chart with C on the x axis and
		// accuracy as the bar height.
		if (allPerformances.getAttributes().size() == 2) {

			Attribute firstParameterAtt = iterator.next();
			Attribute performanceAtt = iterator.next();

			chartPanel = generateBarChartPanel(logXAxis, firstParameterAtt, performanceAtt);

		} else if (allPerformances.getAttributes().size() == 3) {

			Attribute firstParameterAtt = iterator.next();
			Attribute secondParameterAtt = iterator.next();
			Attribute performanceAtt = iterator.next();

			chartPanel = generate2DChartPanel(logXAxis, logYAxis,
					firstParameterAtt, secondParameterAtt, performanceAtt);

		} else if (allPerformances.getAttributes().size() == 4) {

			Attribute firstParameterAtt = iterator.next();
			Attribute secondParameterAtt = iterator.next();
			Attribute thirdParameterAtt = iterator.next();
			Attribute performanceAtt = iterator.next();

			chartPanel = generate3DChartPanel(logXAxis, logYAxis, logZAxis,
					firstParameterAtt, secondParameterAtt, thirdParameterAtt, performanceAtt);

		}

		return chartPanel;
	}

	/**
	 * Forces the chart to repaint itself.
	 */
	void updateChart() {
		// Fires the same event as construction, so the chart panel reloads chartData and its
		// configuration.
		distributor.fireSettingChangedEvent();
	}

	/**
	 * Creates the data for the parameters chart.
	 * The performance attribute is converted to percentage.
	 *
	 */
	private synchronized void createParametersChartData(ExampleSet data, Attribute performanceAtt) {

		// Recreates each attribute with the same name and value type, so the plot configurations
		// can refer to the columns by their original names.
		List<Attribute> attributes = new LinkedList<>();

		for (Attribute attribute : data.getAttributes()) {
			attributes.add(AttributeFactory.createAttribute(attribute.getName(), attribute.getValueType()));
		}

		ExampleSetBuilder builder = ExampleSets.from(attributes);

		// Rows are added in the input's order, one row per example.
		for (Example example : data) {

			List<Double> values = new LinkedList<>();

			for (Attribute attribute : data.getAttributes()) {
				// The performance column is recognised by name rather than by object.
				if (attribute.getName().equals(performanceAtt.getName())) {
					// Converts a 0..1 fraction to percent with one decimal, for example 0.8734
					// gives 87.34, which rounds to 87.3.
					values.add(Precision.round(example.getValue(attribute) * 100, 1));
				} else {
					// Every non-performance value, whether a parameter or another column, goes
					// through the shared rounding helper.
					values.add(AnalyticsProcessResultHandlerPredict.getRoundedValue(example.getValue(attribute)));
				}
			}

			// The row values follow the attribute iteration order, which matches the order of the
			// new attributes given to the builder.
			double[] row = values.stream().mapToDouble(d -> d).toArray();
			builder.addRow(row);

		}

		chartDataExampleSet = builder.build();

		// The providers of the chart panels read the data through this adapter rather than through
		// the example set itself.
		chartData = ChartDataAdapterFactory.INSTANCE.forObject(chartDataExampleSet);
	}

	/**
	 * Generates the bar chart panel for 1 parameter.
	 */
	private JPanel generateBarChartPanel(boolean logXAxis, Attribute firstParameterAtt, Attribute performanceAtt) {

		ChartConfiguration chartConfig = ChartConfigUtilities.INSTANCE.createEmptyChartConfiguration();
		chartConfig.getGeneralConfiguration().setZoomType(ChartGeneralConfiguration.ZoomType.NONE);
		chartConfig.getTooltipConfiguration().setShared(true);
		// The legend is off because there is only one series.
		chartConfig.getLegendConfiguration().setEnabled(false);

		// x axis
		chartConfig.getXAxisConfiguration().setColumn(firstParameterAtt.getName());
		chartConfig.getXAxisConfiguration().getStyleConfiguration().getTitleStyle().setBold(true);

		chartConfig.getXAxisConfiguration().setLogarithmic(logXAxis);

		// parameters plot configuration
		ChartPlotConfiguration parameterPlotConfig = new ChartPlotConfigurationObject();
		// The bars show the performance column against the parameter values on the x axis.
		parameterPlotConfig.setColumns(Collections.singletonList(performanceAtt.getName()));
		parameterPlotConfig.setPlotType("column");
		parameterPlotConfig.getStyleConfiguration().setColors(new String[]{ChartTools.toHex(ChartTools.NORMAL_COLOR)});
		parameterPlotConfig.getTypeSpecificConfiguration().setValue("hidden-flag-export-disabled", true);

		// y axis
		ChartYAxisConfiguration performanceYAxis = new ChartYAxisConfigurationObject();
		performanceYAxis.getStyleConfiguration().setVisible(true);
		performanceYAxis.getStyleConfiguration().getLabelConfiguration().setEnabled(true);
		performanceYAxis.getStyleConfiguration().getTitleStyle().setBold(true);
		// The values were multiplied by 100 in createParametersChartData, so a stored 87.3 is
		// labelled 87.3%.
		performanceYAxis.getStyleConfiguration().getLabelConfiguration().setFormat("{y}%"); // percentage

		// Starts the axis at zero so that bar heights are measured from a common baseline.
		performanceYAxis.setMinValue(0.0);

		// Replaces the default y axis list with this single custom axis.
		chartConfig.setYAxisConfigurations(Collections.singletonList(performanceYAxis));

		// Binds the plot to the custom axis through the axis id.
		parameterPlotConfig.setYAxisId(performanceYAxis.getId());

		chartConfig.setPlotConfigurations(Collections.singletonList(parameterPlotConfig));

		Component node;

		// Any Throwable from building the chart, including errors as well as exceptions, is
		// logged. A white panel with a message then takes the chart's place, so the caller still
		// gets a component.
		try {
			// create the chart
			node = new ChartDisplayPanel(new ChartConfigurationProvider() {

				@Override
				public ChartData getData() {
					return chartData;
				}

				@Override
				public ChartConfiguration getConfiguration() {
					return chartConfig;
				}
			}, distributor) {

				private static final long serialVersionUID = -3447014195147540950L;

				@Override
				public Dimension getPreferredSize() {
					// Keeps the default preferred width but fixes the height at 400 pixels.
					return new Dimension(super.getPreferredSize().width, 400);
				}
			};
		} catch (Throwable e) {
			LogService.getRoot().log(Level.WARNING, "Cannot create HTML5 charts: " + e.getMessage(), e);
			node = new JPanel(new GridBagLayout());
			((JPanel) node).setBackground(Color.WHITE);
			((JPanel) node).add(new JLabel("Cannot create HTML5 charts, see log files for details."));
		}

		return (JPanel) node;
	}

	/**
	 * Generates the 2D chart panel for 2 parameters.
	 */
	private JPanel generate2DChartPanel(boolean logXAxis, boolean logYAxis,
										Attribute firstParameterAtt, Attribute secondParameterAtt, Attribute performanceAtt) {

		ChartConfiguration chartConfig = ChartConfigUtilities.INSTANCE.createEmptyChartConfiguration();
		chartConfig.getGeneralConfiguration().setZoomType(ChartGeneralConfiguration.ZoomType.NONE);
		chartConfig.getTooltipConfiguration().setShared(true);
		chartConfig.getLegendConfiguration().setEnabled(true);
		// The legend title is the performance attribute's name shown in a neutral color, and it
		// labels the color scale.
		chartConfig.getLegendConfiguration().setTitle( "<span style=\"color: " + ChartTools.toHex(ChartTools.NEUTRAL3_COLOR) + "\">" + performanceAtt.getName() + "</span>");
		chartConfig.getLegendConfiguration().getStyle().setBold(true);

		// x axis
		chartConfig.getXAxisConfiguration().setColumn(firstParameterAtt.getName());
		chartConfig.getXAxisConfiguration().getStyleConfiguration().getTitleStyle().setBold(true);

		// x axis
		chartConfig.getXAxisConfiguration().setLogarithmic(logXAxis);

		// y axis
		chartConfig.getYAxisConfigurations().get(0).getStyleConfiguration().getTitleStyle().setBold(true);

		chartConfig.getYAxisConfigurations().get(0).setLogarithmic(logYAxis);

		// parameters plot configuration
		ChartPlotConfiguration parameterPlotConfig = new ChartPlotConfigurationObject();
		parameterPlotConfig.setPlotType("scatter");
		// The first parameter is on the x axis and the second parameter is the plotted y column.
		parameterPlotConfig.setColumns(Collections.singletonList(secondParameterAtt.getName()));

		Map<String, String> additionalColumns = new HashMap<>();
		// The percentage drives both the bubble size and the color, so each point shows its
		// performance twice.
		additionalColumns.put("bubble_size", performanceAtt.getName());
		additionalColumns.put("color", performanceAtt.getName());

		parameterPlotConfig.setAdditionalColumns(additionalColumns);
		parameterPlotConfig.getStyleConfiguration().setColors(new String[]{ChartTools.toHex(ChartTools.NORMAL_COLOR)});
		// Markers are fully opaque, so overlapping bubbles do not blend.
		parameterPlotConfig.getStyleConfiguration().setMarkerFillOpacity(1.0);
		parameterPlotConfig.getTypeSpecificConfiguration().setValue("hidden-flag-export-disabled", true);

		chartConfig.setPlotConfigurations(Collections.singletonList(parameterPlotConfig));

		Component node;

		try {
			// create the chart
			node = new ChartDisplayPanel(new ChartConfigurationProvider() {

				@Override
				public ChartData getData() {
					return chartData;
				}

				@Override
				public ChartConfiguration getConfiguration() {
					return chartConfig;
				}
			}, distributor) {

				private static final long serialVersionUID = 1961055056280950808L;

				@Override
				public Dimension getPreferredSize() {
					return new Dimension(super.getPreferredSize().width, 400);
				}
			};
		} catch (Throwable e) {
			LogService.getRoot().log(Level.WARNING, "Cannot create HTML5 charts: " + e.getMessage(), e);
			node = new JPanel(new GridBagLayout());
			((JPanel) node).setBackground(Color.WHITE);
			((JPanel) node).add(new JLabel("Cannot create HTML5 charts, see log files for details."));
		}

		return (JPanel) node;
	}

	/**
	 * Generates the 3D chart panel for 3 parameters.
	 */
	private JPanel generate3DChartPanel(boolean logXAxis, boolean logYAxis, boolean logZAxis, Attribute firstParameterAtt,
										Attribute secondParameterAtt, Attribute thirdParameterAtt, Attribute performanceAtt) {

		ChartConfiguration chartConfig = ChartConfigUtilities.INSTANCE.createEmptyChartConfiguration();
		chartConfig.getGeneralConfiguration().setZoomType(ChartGeneralConfiguration.ZoomType.NONE);
		chartConfig.getTooltipConfiguration().setShared(true);
		chartConfig.getLegendConfiguration().setEnabled(true);
		chartConfig.getLegendConfiguration().setTitle("<span style=\"color: " + ChartTools.toHex(ChartTools.NEUTRAL3_COLOR) + "\">" + performanceAtt.getName() + "</span>");
		chartConfig.getLegendConfiguration().getStyle().setBold(true);

		// x axis
		chartConfig.getXAxisConfiguration().setColumn(firstParameterAtt.getName());
		chartConfig.getXAxisConfiguration().getStyleConfiguration().getTitleStyle().setBold(true);
		chartConfig.getXAxisConfiguration().setLogarithmic(logXAxis);

		// y axis
		chartConfig.getYAxisConfigurations().get(0).getStyleConfiguration().getTitleStyle().setBold(true);
		// The first default y axis is configured here as well, like in the 2D chart.
		chartConfig.getYAxisConfigurations().get(0).setLogarithmic(logYAxis);

		// z axis
		chartConfig.getZAxisConfiguration().getStyleConfiguration().getTitleStyle().setBold(true);
		chartConfig.getZAxisConfiguration().setLogarithmic(logZAxis);

		// parameters plot configuration
		ChartPlotConfiguration parameterPlotConfig = new ChartPlotConfigurationObject();
		parameterPlotConfig.setPlotType("scatter3d");

		// The first parameter is on the x axis, the second is the plotted column and the third is
		// given through the 3d_y_axis_column key.
		parameterPlotConfig.setColumns(Collections.singletonList(secondParameterAtt.getName()));

		Map<String, String> additionalColumns = new HashMap<>();
		additionalColumns.put("3d_y_axis_column", thirdParameterAtt.getName());
		// Here the performance only sets the color; there is no bubble size column.
		additionalColumns.put("color", performanceAtt.getName());

		parameterPlotConfig.setAdditionalColumns(additionalColumns);
		parameterPlotConfig.getStyleConfiguration().setColors(new String[]{ChartTools.toHex(ChartTools.NORMAL_COLOR)});
		parameterPlotConfig.getStyleConfiguration().setMarkerFillOpacity(1.0);
		parameterPlotConfig.getTypeSpecificConfiguration().setValue("hidden-flag-export-disabled", true);

		chartConfig.setPlotConfigurations(Collections.singletonList(parameterPlotConfig));

		Component node;

		// Uses the same fallback as the other charts: any Throwable is logged and replaced by a
		// white message panel.
		try {
			// create the chart
			node = new ChartDisplayPanel(new ChartConfigurationProvider() {

				@Override
				public ChartData getData() {
					return chartData;
				}

				@Override
				public ChartConfiguration getConfiguration() {
					return chartConfig;
				}
			}, distributor) {

				private static final long serialVersionUID = 1961055056280950808L;

				@Override
				public Dimension getPreferredSize() {
					return new Dimension(super.getPreferredSize().width, 400);
				}
			};
		} catch (Throwable e) {
			LogService.getRoot().log(Level.WARNING, "Cannot create HTML5 charts: " + e.getMessage(), e);
			node = new JPanel(new GridBagLayout());
			((JPanel) node).setBackground(Color.WHITE);
			((JPanel) node).add(new JLabel("Cannot create HTML5 charts, see log files for details."));
		}

		return (JPanel) node;
	}

}
