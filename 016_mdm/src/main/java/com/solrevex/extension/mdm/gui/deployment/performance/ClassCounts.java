package com.solrevex.extension.mdm.gui.deployment.performance;

import com.solrevex.charts.adapter.ChartDataAdapterFactory;
import com.solrevex.charts.configuration.ChartConfiguration;
import com.solrevex.charts.configuration.ChartGeneralConfiguration;
import com.solrevex.charts.configuration.ChartPlotConfiguration;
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
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.gui.CleanupRequiringComponent;
import com.solrevex.tools.LogService;
import com.solrevex.tools.Ontology;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagLayout;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.logging.Level;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.EventListenerList;

import org.apache.commons.math3.util.Precision;

/**
 * Component to display distributions of classes for classification based models as a pie chart.
 */
class ClassCounts extends JPanel implements CleanupRequiringComponent {

	/**
	 * Generated serial version ID
	 */
	private static final long serialVersionUID = -1819196788236630327L;

	/**
	 * Used to display the actual chart (HTML5)
	 */
	private ChartDisplayPanel chart;

	/**
	 * The distributor of chart configuration events.
	 */
	private ChartConfigurationEventDistributor distributor;

	/**
	 * The chart data.
	 */
	private ChartData chartData;

	/**
	 * The example set holding the data.
	 */
	private ExampleSet chartDataExampleSet;

	/**
	 * Constructor, sets up the GUI and everything else.
	 */
	ClassCounts() {
		initGUI();
	}

	/**
	 * Initializes the GUI.
	 */
	private void initGUI() {
		// The panel starts with an empty chart data set so that a first redraw has data to show
		// before any counts arrive.
		setLayout(new BorderLayout());
		setBackground(Color.WHITE);

		// create chart data
		createChartData(null, null, null);
	}

	/**
	 * Updates the counts to display
	 *
	 * @param deployment
	 * 		the deployment
	 * @param allSortedClasses
	 * 		the sorted classes
	 * @param counts
	 * 		the counts
	 */
	void setCounts(Deployment deployment, SortedSet<String> allSortedClasses, Map<String, Long> counts) {
		// A null counts map also drops the class list, so the chart is rebuilt with no rows.
		if (counts != null) {
			createChartData(deployment, allSortedClasses, counts);
		} else {
			createChartData(deployment, null,null);
		}
	}

	/**
	 * Redraws the counts chart.
	 */
	void redrawCountsChart() {
		// The chart is built lazily on the first redraw. If creation fails, chart stays null, so
		// every later call tries again with a new distributor.
		if (chart == null) {
			EventListenerList eventListener = new EventListenerList();
			// Must be assigned before createChart, because the chart panel is given this
			// distributor when it is constructed.
			distributor = () -> eventListener;
			chart = createChart();
			if (chart != null) {
				add(chart, BorderLayout.CENTER);

				// signal create plot configurations
				distributor.fireSettingChangedEvent();
			} else {
				JPanel chartErrorPanel = new JPanel(new GridBagLayout());
				chartErrorPanel.add(new JLabel("Cannot create chart - please check your log files."));
				add(chartErrorPanel, BorderLayout.CENTER);
			}
		}

		// signal redraw
		distributor.fireSettingChangedEvent();
	}

	/**
	 * Creates the chart data from counts
	 *
	 * @param deployment
	 * 		the deployment
	 * @param allSortedClasses
	 * 		the sorted classes
	 * @param counts
	 * 		the counts
	 */
	private void createChartData(Deployment deployment, SortedSet<String> allSortedClasses, Map<String, Long> counts) {
		// ExampleSet needs this
		List<Attribute> attributes = new LinkedList<>();
		// The row arrays in createChartData list their values in this attribute order, Count first
		// and then Class.
		Attribute dataAttribute = AttributeFactory.createAttribute("Count", Ontology.REAL);
		attributes.add(dataAttribute);
		Attribute classAtt = AttributeFactory.createAttribute("Class", Ontology.NOMINAL);
		attributes.add(classAtt);
		ExampleSetBuilder builder = ExampleSets.from(attributes);
		// With no deployment or no counts, the set has both columns but no rows, and the chart
		// shows nothing.
		if (deployment != null && counts != null) {
			// The sum covers every entry in counts, including classes not in allSortedClasses. A
			// null count value fails when it is unboxed.
			long sum = 0L;
			for (Long count : counts.values()) {
				sum += count;
			}

			// Every class in the sorted set gets a row, with 0% if it has no count, so charts fed
			// the same set list the same classes in the same order.
			for (String clazz : allSortedClasses) {
				Long count = counts.get(clazz);
				long countValue = count == null ? 0L : count;
				// Percent rounded to one decimal, e.g. counts {a=1, b=2} with sum 3 give a=33.3
				// and b=66.7. A sum of zero gives 0 for every class.
				builder.addRow(new double[]{
						sum <= 0 ? 0d : Precision.round(100d * countValue / sum, 1),
						classAtt.getMapping().mapString(clazz)
				});
			}
		}

		// Build example set
		chartDataExampleSet = builder.build();
		// The provider reads this field on every call, so the next redraw picks up the replaced
		// data.
		chartData = ChartDataAdapterFactory.INSTANCE.forObject(chartDataExampleSet);
	}

	/**
	 * Creates the chart for different model types.
	 *
	 * @return ChartDisplayPanel.
	 */
	private ChartDisplayPanel createChart() {

		// Create chart configuration
		ChartConfiguration chartConfig = ChartConfigUtilities.INSTANCE.createEmptyChartConfiguration();
		chartConfig.getGeneralConfiguration().setZoomType(ChartGeneralConfiguration.ZoomType.NONE);
		chartConfig.getTooltipConfiguration().setShared(true);
		// Column names here must match the attribute names created in createChartData.
		chartConfig.getXAxisConfiguration().setColumn("Class");
		chartConfig.getXAxisConfiguration().getStyleConfiguration().getTitleStyle().setBold(true);

		// Create plot configuration: count
		ChartPlotConfiguration countPlotConfig = new ChartPlotConfigurationObject();
		countPlotConfig.setColumns(Collections.singletonList("Count"));
		countPlotConfig.setPlotType("pie");
		countPlotConfig.getStyleConfiguration().setColors(ChartTools.CHART_COLOR_PALETTE);
		// The values are percentages, so the tooltip appends a percent sign.
		countPlotConfig.getTooltipConfiguration().setValueSuffix("%");
		countPlotConfig.getTypeSpecificConfiguration().setValue("hidden-flag-export-disabled", true);
		chartConfig.setPlotConfigurations(Collections.singletonList(countPlotConfig));

		try {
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
			// A null return makes redrawCountsChart show an error label instead of the chart.
			LogService.getRoot().log(Level.WARNING, "Cannot create HTML5 charts: " + e.getMessage(), e);
			return null;
		}
	}

	@Override
	public void cleanUp() {
		// The chart is reset to null so that a later redraw builds a new one.
		removeAll();
		if (chart != null) {
			chart.disposeChartPanel();
			chart = null;
		}
	}

}
