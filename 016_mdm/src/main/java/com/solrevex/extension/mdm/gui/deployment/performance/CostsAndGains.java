package com.solrevex.extension.mdm.gui.deployment.performance;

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
import com.solrevex.example.ExampleSet;
import com.solrevex.example.table.AttributeFactory;
import com.solrevex.example.utils.ExampleSetBuilder;
import com.solrevex.example.utils.ExampleSets;
import com.solrevex.extension.html5charts.gui.ChartConfigurationEventDistributor;
import com.solrevex.extension.html5charts.gui.ChartConfigurationProvider;
import com.solrevex.extension.html5charts.gui.chart.ChartDisplayPanel;
import com.solrevex.extension.mdm.Deployment;
import com.solrevex.extension.mdm.tools.ConfusionMatrix;
import com.solrevex.extension.mdm.tools.DateConfusionMatrix;
import com.solrevex.extension.mdm.tools.Timeframes;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.tools.CostMatrix;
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
 * Component to display the costs and gains of a classification model as an area and line diagram.
 */
class CostsAndGains extends JPanel implements CleanupRequiringComponent {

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
	 * Is the cumulated series negative?
	 */
	private boolean negative;

	/**
	 * Is the negative value for the constant prediction series on top?
	 */
	private boolean negativeConstantInFront;

	/**
	 * The plot configuration for the cumulated series
	 */
	private ChartPlotConfiguration cumulatedPlotConfig;

	/**
	 * Name of the series for the best constant prediction
	 */
	private String bestOptionName;

	/**
	 * Constructor, sets up the GUI and everything else.
	 */
	CostsAndGains() {
		initGUI();
	}

	/**
	 * Initializes the GUI.
	 */
	private void initGUI() {
		setLayout(new BorderLayout());
		setBackground(Color.WHITE);

		// create chart data
		createChartData(null, null, null, null, null);
	}

	/**
	 * Updates the matrices and costs to display
	 *
	 * @param deployment
	 * 		the deployment
	 * @param hourlyConfusionMatrices
	 * 		the matrices with hourly values
	 * @param dailyConfusionMatrices
	 * 		the matrices with daily values
	 * @param costMatrix
	 * 		the costs to apply
	 * @param timeframe the timeframe
	 */
	void setConfusionMatrices(Deployment deployment, DateConfusionMatrix[] dailyConfusionMatrices,
			DateConfusionMatrix[] hourlyConfusionMatrices, CostMatrix costMatrix, Timeframes timeframe) {
		// When the daily matrices are null, the hourly matrices, cost matrix and timeframe are
		// discarded and the chart is emptied.
		if (dailyConfusionMatrices != null) {
			createChartData(deployment, dailyConfusionMatrices, hourlyConfusionMatrices, costMatrix, timeframe);
		} else {
			createChartData(deployment, null, null, null, null);
		}
	}

	/**
	 * Redraws the line chart.
	 */
	void redrawGainChart() {
		if (chart == null) {
			EventListenerList eventListener = new EventListenerList();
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

		// The order of the area columns changes with the data. The colors are swapped together
		// with the columns, so Cumulated always keeps palette color 0 and the constant series
		// keeps color 2.
		if (cumulatedPlotConfig != null) {
			String[] defaultColors = ChartTools.CHART_COLOR_PALETTE;
			// Only when the model's total is negative but not below the best constant total is the
			// constant series listed first.
			if (negative && !negativeConstantInFront) {
				cumulatedPlotConfig.setColumns(Arrays.asList(bestOptionName, "Cumulated"));
				cumulatedPlotConfig.getStyleConfiguration()
						.setColors(new String[]{defaultColors[2], defaultColors[0]});
			} else {
				cumulatedPlotConfig.setColumns(Arrays.asList("Cumulated", bestOptionName));
				cumulatedPlotConfig.getStyleConfiguration()
						.setColors(new String[]{defaultColors[0], defaultColors[2]});
			}
		}

		// signal redraw
		distributor.fireSettingChangedEvent();
	}

	/**
	 * Creates the chart data from the incoming data.
	 *
	 * @param deployment
	 * 		the deployment
	 * @param dailyConfusionMatrices
	 * 		the matrices with daily values
	 * @param hourlyConfusionMatrices
	 * 		the matrices with hourly values
	 * @param costMatrix
	 * 		the costs to apply
	 * @param timeframe the timeframe
	 */
	private void createChartData(Deployment deployment, DateConfusionMatrix[] dailyConfusionMatrices,
			DateConfusionMatrix[] hourlyConfusionMatrices, CostMatrix costMatrix, Timeframes timeframe) {

		// Only LAST_DAY uses the hourly matrices and date-time x values. Every other timeframe
		// uses the daily matrices and plain dates.
		boolean hours = Timeframes.LAST_DAY.equals(timeframe);

		// find best class to use as always prediction
		String bestClass = null;
		// Picks the class whose constant prediction has the highest total over the chosen
		// matrices. Because the comparison is strict, the first such class in getClasses order
		// wins a tie. With no classes, bestClass stays null.
		double best = Double.NEGATIVE_INFINITY;
		if (deployment != null && costMatrix != null) {
			// When a cost matrix is given, the array chosen here must be non-null.
			// setConfusionMatrices only checks the daily array.
			DateConfusionMatrix[] dataToUse = hours ? hourlyConfusionMatrices : dailyConfusionMatrices;
			for (String className : costMatrix.getClasses()) {
				double cumulated = 0;
				for (DateConfusionMatrix dcm : dataToUse) {
					ConfusionMatrix confusionMatrix = dcm.getConfusionMatrix();
					double currentCost = confusionMatrix.calculateCostsForConstantPrediction(costMatrix, className);
					cumulated += currentCost;
				}
				if (cumulated > best) {
					best = cumulated;
					bestClass = className;
				}
			}
		}

		// Prepare attributes
		List<Attribute> attributes = new LinkedList<>();
		if (hours) {
			attributes.add(AttributeFactory.createAttribute("Date", Ontology.DATE_TIME));
		} else {
			attributes.add(AttributeFactory.createAttribute("Date", Ontology.DATE));
		}
		attributes.add(AttributeFactory.createAttribute("Cumulated", Ontology.REAL));
		// This name is both an attribute name and a plot column, and it is kept in a field so
		// redrawGainChart can list it again. A null bestClass becomes "Cumulated (Always null)".
		bestOptionName = "Cumulated (Always " + bestClass + ")";
		attributes.add(AttributeFactory.createAttribute(bestOptionName, Ontology.REAL));
		attributes.add(AttributeFactory.createAttribute("Gain", Ontology.REAL));
		ExampleSetBuilder builder = ExampleSets.from(attributes);
		// Running totals, one row per matrix in array order. For example, model costs 5 and -2
		// with constant costs 1 and 1 give Cumulated 5, 3; constant 1, 2; and Gain 4, 1.
		if (deployment != null && costMatrix != null) {

			DateConfusionMatrix[] dataToUse = hours ? hourlyConfusionMatrices : dailyConfusionMatrices;
			double cumulated = 0d;
			double cumulatedBestConstantOption = 0d;
			for (DateConfusionMatrix dcm : dataToUse) {
				ConfusionMatrix confusionMatrix = dcm.getConfusionMatrix();
				double currentCost = confusionMatrix.calculateCosts(costMatrix);
				cumulated += currentCost;
				double currentConstantCost = confusionMatrix.calculateCostsForConstantPrediction(costMatrix, bestClass);
				cumulatedBestConstantOption += currentConstantCost;
				builder.addRow(new double[]{
						dcm.getDate().getTime(),
						cumulated,
						cumulatedBestConstantOption,
						cumulated - cumulatedBestConstantOption
				});
			}
			// These flags change only when there is data to process. Otherwise they keep their
			// earlier values.
			negative = cumulated < 0;
			if (negative) {
				// best equals the final constant total, because it was summed over the same
				// matrices, so this is true when the model ends below the best constant
				// prediction.
				negativeConstantInFront = cumulated < best;
			}
		}

		// Build example set
		chartDataExampleSet = builder.build();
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
		chartConfig.getXAxisConfiguration().setColumn("Date");
		chartConfig.getXAxisConfiguration().getStyleConfiguration().getTitleStyle().setBold(true);

		// Create plot configuration: costs
		String[] defaultColors = ChartTools.CHART_COLOR_PALETTE;
		// Kept as a field so that redrawGainChart can reorder its columns and colors after the
		// data changes.
		cumulatedPlotConfig = new ChartPlotConfigurationObject();
		cumulatedPlotConfig.setColumns(Arrays.asList("Cumulated", bestOptionName));
		cumulatedPlotConfig.setPlotType("area");
		cumulatedPlotConfig.getStyleConfiguration()
				.setColors(new String[]{defaultColors[0], defaultColors[2]});
		cumulatedPlotConfig.getTypeSpecificConfiguration().setValue("hidden-flag-export-disabled", true);

		// Create plot configuration: gains
		ChartPlotConfiguration gainPlotConfig = new ChartPlotConfigurationObject();
		gainPlotConfig.setColumns(Collections.singletonList("Gain"));
		gainPlotConfig.setPlotType("line");
		gainPlotConfig.getStyleConfiguration().setMarkersEnabled(true);
		gainPlotConfig.getStyleConfiguration().setColors(new String[]{defaultColors[1]});
		gainPlotConfig.getTypeSpecificConfiguration().setValue("hidden-flag-export-disabled", true);

		// axes
		ChartYAxisConfiguration cumulatedYAxis = new ChartYAxisConfigurationObject();
		cumulatedYAxis.getStyleConfiguration().setVisible(true);
		cumulatedYAxis.getStyleConfiguration().getLabelConfiguration().setEnabled(true);
		cumulatedYAxis.getStyleConfiguration().getTitleStyle().setBold(true);

		// These ids link each plot configuration to its axis through setYAxisId below, so an axis
		// and its plot must use the same id.
		cumulatedYAxis.setId("Cumulated Y Axis");
		ChartYAxisConfiguration gainYAxis = new ChartYAxisConfigurationObject();
		gainYAxis.getStyleConfiguration().setVisible(true);
		gainYAxis.getStyleConfiguration().getLabelConfiguration().setEnabled(true);
		gainYAxis.getStyleConfiguration().getTitleStyle().setBold(true);
		// The gain axis title takes the gain line's color, palette color 1, so the two can be
		// matched.
		gainYAxis.getStyleConfiguration().getTitleStyle().setColor(defaultColors[1]);
		gainYAxis.setId("Gain Y Axis");
		chartConfig.setYAxisConfigurations(Arrays.asList(cumulatedYAxis, gainYAxis));

		cumulatedPlotConfig.setYAxisId(cumulatedYAxis.getId());
		gainPlotConfig.setYAxisId(gainYAxis.getId());

		// define order of plot configuration (X axis, ...)
		chartConfig.setPlotConfigurations(Arrays.asList(cumulatedPlotConfig, gainPlotConfig));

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
			// A null return makes redrawGainChart show an error label instead of the chart.
			LogService.getRoot().log(Level.WARNING, "Cannot create HTML5 charts: " + e.getMessage(), e);
			return null;
		}
	}

	@Override
	public void cleanUp() {
		// The chart is reset to null so that a later redraw builds a new one. cumulatedPlotConfig
		// is replaced when that happens.
		removeAll();
		if (chart != null) {
			chart.disposeChartPanel();
			chart = null;
		}
	}

}
