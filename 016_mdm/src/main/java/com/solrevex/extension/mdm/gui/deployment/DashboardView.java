/*
 * A Swing dashboard panel that shows one deployment's statistics as five stats boxes, a timeframe
 * selector and a chart. setDeployment switches a card layout to a wait card and starts a worker,
 * which loads statistics, alerts and the active model and computes cumulative gains for
 * classification deployments. The worker's done step then shows either the error card or the
 * content card, fills the stats boxes and rebuilds the chart. Every chart is fed from the shared
 * scoresPerDay field, which createChartData rebuilds before each chart is made. Changing the
 * timeframe combo box stores the choice on the deployment panel singleton and reloads through
 * setDeployment.
 */
package com.solrevex.extension.mdm.gui.deployment;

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
import com.solrevex.extension.mdm.Alert;
import com.solrevex.extension.mdm.Deployment;
import com.solrevex.extension.mdm.Model;
import com.solrevex.extension.mdm.gui.tools.ErrorBox;
import com.solrevex.extension.mdm.gui.tools.StatsBar;
import com.solrevex.extension.mdm.gui.tools.StatsBox;
import com.solrevex.extension.mdm.logging.DeploymentAnalytics;
import com.solrevex.extension.mdm.logging.DeploymentStatistics;
import com.solrevex.extension.mdm.tools.ConfusionMatrix;
import com.solrevex.extension.mdm.tools.DateConfusionMatrix;
import com.solrevex.extension.mdm.tools.DateValue;
import com.solrevex.extension.mdm.tools.Timeframes;
import com.solrevex.extension.modelsimulator.modelwizard.results.AnalyticsProcess;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.tools.CostMatrix;
import com.solrevex.extension.modelsimulator.ui.GeneralLoadingPanel;
import com.solrevex.gui.tools.MultiSwingWorker;
import com.solrevex.tools.LogService;
import com.solrevex.tools.Ontology;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.EventListenerList;

import org.apache.commons.math3.util.Precision;

/**
 * Dashboard view of a deployment, showing its statistics and charts.
 */
class DashboardView extends JPanel implements ViewComponent, ItemListener {

	private static final long serialVersionUID = 1087591994084404404L;

	/**
	 * Card names for contentPanel: the loading panel, the error panel and the main stats-and-chart
	 * panel.
	 */
	private static final String VIEW_WAIT = "wait";
	private static final String VIEW_ERROR = "error";
	private static final String VIEW_CONTENT = "content";

	private CardLayout contentLayout;
	private JPanel contentPanel;

	private StatsBox totalPredictionsStats;
	private StatsBox gainStats;
	private StatsBox avgErrorStats;
	private StatsBox alertsStats;
	private StatsBox avgResponseStats;

	private JComboBox<Timeframes> timeframes;

	private ErrorBox errorBox;
	private JPanel chartPanel;

	/**
	 * Chart data adapter over scoresPerDayExampleSet. createChartData replaces it, and the chart
	 * providers read the field each time getData is called, so it must be rebuilt before a new
	 * chart panel is created.
	 */
	private ChartData scoresPerDay;
	private ExampleSet scoresPerDayExampleSet;
	/**
	 * Event distributor shared by every chart display panel this view creates. It is built once in
	 * initGUI.
	 */
	private ChartConfigurationEventDistributor distributor;
	/**
	 * Chart panel currently shown, or null. cleanUp disposes it before a replacement is created.
	 */
	private ChartDisplayPanel chartDisplayPanel;

	private Deployment deployment;

	DashboardView() {
		initGUI();
	}

	/**
	 * Builds the three cards and the stats bar, plus the combo box and an empty chart data set. No
	 * deployment data is loaded here; that happens in setDeployment.
	 */
	private void initGUI() {
		setLayout(new BorderLayout());
		setBackground(Color.WHITE);

		contentLayout = new CardLayout();
		contentPanel = new JPanel(contentLayout);
		contentPanel.setBackground(Color.WHITE);

		add(contentPanel, BorderLayout.CENTER);

		GeneralLoadingPanel waitPanel = new GeneralLoadingPanel();
		waitPanel.setTitle("Please wait...");
		contentPanel.add(waitPanel, VIEW_WAIT);

		JPanel errorPanel = new JPanel(new GridBagLayout());
		errorPanel.setBackground(Color.WHITE);
		errorBox = new ErrorBox(Color.WHITE);
		errorPanel.add(errorBox);
		contentPanel.add(errorPanel, VIEW_ERROR);

		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBackground(Color.WHITE);
		contentPanel.add(mainPanel, VIEW_CONTENT);

		// adding stats
		Box statsPanel = new Box(BoxLayout.X_AXIS);
		statsPanel.setBackground(Color.WHITE);
		statsPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 30, 0));
		StatsBar statsBar = new StatsBar();
		statsPanel.add(statsBar);
		mainPanel.add(statsPanel, BorderLayout.NORTH);

		totalPredictionsStats = new StatsBox("Total Scores", StatsBox.Type.INTEGER, "The total number of scores which have been ever produced by this deployment.");
		statsBar.addStatsBox(totalPredictionsStats);
		gainStats = new StatsBox("Gains", StatsBox.Type.DOUBLE, "The total gains rate of the currently active model in the specified time frame.");
		statsBar.addStatsBox(gainStats);
		avgErrorStats = new StatsBox("Avg Error Rate", StatsBox.Type.PERCENT, "The average error rate of the currently active model in the specified time frame.");
		statsBar.addStatsBox(avgErrorStats);
		alertsStats = new StatsBox("Alerts", StatsBox.Type.INTEGER, "The number of unhandled alerts in this deployment.");
		statsBar.addStatsBox(alertsStats);
		avgResponseStats = new StatsBox("Avg Response (ms)", StatsBox.Type.INTEGER, "The average time needed for creating the scores, normalized for 1,000 rows.");
		statsBar.addStatsBox(avgResponseStats);

		// Hides the lower-priority stats boxes on narrow widths each time the view is shown or
		// resized.
		addComponentListener(new ComponentAdapter() {

			@Override
			public void componentShown(ComponentEvent e) {
				potentiallyHideBoxes();
			}

			@Override
			public void componentResized(ComponentEvent e) {
				potentiallyHideBoxes();
			}

			// Both boxes are first made visible again so that widening the view restores them.
			// Worked example: at width 1350 only the average response box is hidden, and at 1250
			// the alerts box is hidden as well.
			private void potentiallyHideBoxes() {
				// make all visible first
				alertsStats.setVisible(true);
				avgResponseStats.setVisible(true);
				// potentially hide one
				if (getWidth() < 1400) {
					avgResponseStats.setVisible(false);
				}
				// potentially hide another one
				if (getWidth() < 1300) {
					alertsStats.setVisible(false);
				}
			}
		});

		statsPanel.add(Box.createHorizontalGlue());

		Box verticalBox = new Box(BoxLayout.Y_AXIS);
		verticalBox.setBackground(Color.WHITE);
		verticalBox.add(Box.createVerticalGlue());
		// adding timeframe selectors
		timeframes = new JComboBox<Timeframes>(Timeframes.values()) {

			private static final long serialVersionUID = 5275616621051761202L;

			// The combo box reports the same 200x45 size as its minimum, preferred and maximum, so
			// the vertical box neither stretches nor shrinks it between the glue.
			@Override
			public Dimension getMinimumSize() {
				return new Dimension(200, 45);
			}

			@Override
			public Dimension getPreferredSize() {
				return new Dimension(200, 45);
			}

			@Override
			public Dimension getMaximumSize() {
				return new Dimension(200, 45);
			}

		};
		// The default is selected before the listener is added, so the initial selection does not
		// trigger a reload.
		timeframes.setSelectedItem(Timeframes.LAST_MONTH);
		timeframes.addItemListener(this);

		verticalBox.add(timeframes);
		verticalBox.add(Box.createVerticalGlue());
		statsPanel.add(verticalBox);

		chartPanel = new JPanel(new BorderLayout());
		chartPanel.setBackground(Color.WHITE);
		mainPanel.add(chartPanel, BorderLayout.CENTER);

		// configure the chart
		createChartData(null, null, null, false);

		// createChartData was called just above with null inputs so that scoresPerDay already
		// holds an empty data set with the Date, Scores, Gains and Avg Errors columns. The
		// distributor is a lambda returning one listener list that stays the same for the life of
		// this view.
		final EventListenerList eventListenerList = new EventListenerList();
		distributor = () -> eventListenerList;
		contentLayout.show(contentPanel, VIEW_CONTENT);
	}

	/**
	 * Stores the deployment and shows the wait card. The worker then gathers the data in
	 * doInBackground and applies it to the components in done. It is also called again from
	 * itemStateChanged with the same deployment to reload after a timeframe change.
	 */
	@Override
	public synchronized void setDeployment(final Deployment deployment) {
		this.deployment = deployment;

		contentLayout.show(contentPanel, VIEW_WAIT);
		DeploymentPanel.getSingleton().hideActiveSwitch();

		// The worker's fields carry results from the background step to done. exception is set
		// instead of rethrowing, so done can choose the error card.
		MultiSwingWorker<Void, Void> updateStatsWorker = new MultiSwingWorker<Void, Void>() {

			private DeploymentStatistics deploymentStatistics;
			private Model activeModel;
			private int activeAlerts = 0;
			private boolean alertsDefined = false;
			private boolean active = false;
			private double[] gains = null;
			private boolean classification = true;
			private Throwable exception;

			// Any Throwable thrown while loading is logged and stored. The remaining fields then
			// keep whatever values were assigned before the failure.
			@Override
			protected Void doInBackground() {
				try {
					classification = AnalyticsProcess.ProcessType.CLASSIFICATION.equals(deployment.getModelType());
					active = deployment.isActive();

					// fetch initial information
					Timeframes timeframe = DeploymentPanel.getSingleton().getCurrentTimeframe();
					// The number of days comes from the timeframe held by the deployment panel
					// singleton, not from the combo box.
					deploymentStatistics = DeploymentAnalytics.getInstance().getDeploymentStatistics(deployment, timeframe.getNumberOfDays());
					activeModel = deployment.getActiveModel();
					List<Alert> alerts = deployment.loadAlerts();
					if (alerts != null && alerts.size() > 0) {
						alertsDefined = true;
					}
					activeAlerts = deployment.getNumberOfAlertNotifications();

					// now calculate the gains
					if (deploymentStatistics != null && AnalyticsProcess.ProcessType.CLASSIFICATION.equals(deployment.getModelType())) {
						// Gains need a cost matrix. The active model's stored matrix is used if
						// there is one; otherwise a new CostMatrix is built from the deployment's
						// class names. If there is no active model and no class names, gains stay
						// null and the gains box is hidden.
						CostMatrix costMatrix = null;
						Model activeModel = deployment.getActiveModel();
						if (activeModel != null) {
							costMatrix = activeModel.loadCostMatrix();
							if (costMatrix == null) {
								SortedSet<String> classNames = deployment.getClassNames();
								if (classNames != null) {
									costMatrix = new CostMatrix(new ArrayList<>(deployment.getClassNames()));
								}
							}
						}
						if (costMatrix != null) {
							// The last-day timeframe uses hourly confusion matrices, matching the
							// hourly chart series in done. Other timeframes use daily matrices.
							if (Timeframes.LAST_DAY.equals(timeframe)) {
								gains = calculateGain(deploymentStatistics.getHourlyConfusionMatrices(), costMatrix);
							} else {
								gains = calculateGain(deploymentStatistics.getDailyConfusionMatrices(), costMatrix);
							}
						}
					}

				} catch (Throwable e) {
					LogService.getRoot().log(Level.WARNING, "Cannot fetch statistics: " + e.getMessage(), e);
					exception = e;
				}
				return null;
			}

			// Runs after the background step. On error it shows the error card, using a generic
			// text when the exception has no message. Otherwise it fills the stats boxes and
			// replaces the chart.
			@Override
			public void done() {
				if (exception != null) {
					if (exception.getMessage() == null) {
						errorBox.setError("No Model Information", "Unable to fetch model information. Please try again or see log for details.");
					} else {
						errorBox.setError("No Model Information", "Unable to fetch model information: " + exception.getMessage());
					}
					contentLayout.show(contentPanel, VIEW_ERROR);
				} else {
					contentLayout.show(contentPanel, VIEW_CONTENT);

					// set values
					timeframes.removeItemListener(DashboardView.this);
					// The listener is removed while the selection is synced to the stored
					// timeframe, so this programmatic change does not call setDeployment again and
					// start another reload.
					timeframes.setSelectedItem(DeploymentPanel.getSingleton().getCurrentTimeframe());
					timeframes.addItemListener(DashboardView.this);

					// stats
					totalPredictionsStats.setValue(deploymentStatistics != null ? deploymentStatistics.getTotalScores() : Double.NaN);
					// Without statistics, the alerts box shows NaN even when the alert count was
					// loaded.
					alertsStats.setValue(deploymentStatistics != null ? activeAlerts : Double.NaN);
					// The gains box shows the last cumulative gain, which covers the whole
					// timeframe. It is hidden for regression deployments or when no cost matrix
					// was found.
					if (gains != null) {
						gainStats.setValue(gains[gains.length - 1]);
						gainStats.setVisible(true);
					} else {
						gainStats.setValue(Double.NaN);
						gainStats.setVisible(false);
					}
					// Both boxes are reset to NaN first and only overwritten when statistics and
					// an active model exist. The averages are looked up by the active model's ID.
					avgErrorStats.setValue(Double.NaN);
					avgResponseStats.setValue(Double.NaN);
					if (deploymentStatistics != null && activeModel != null) {
						avgErrorStats.setValue(deploymentStatistics.getAverageErrors().get(activeModel.getID()));
						avgResponseStats.setValue(deploymentStatistics.getAverageResponseTimes().get(activeModel.getID()));
					}
					// Neutral colour unless the deployment is active and has alerts defined. In
					// that case zero alert notifications gives the positive colour and any other
					// count gives the negative colour.
					alertsStats.setColor(ChartTools.NEUTRAL2_COLOR);
					if (active && alertsDefined) {
						if (activeAlerts == 0) {
							alertsStats.setColor(ChartTools.POSITIVE_COLOR);
						} else {
							alertsStats.setColor(ChartTools.NEGATIVE_COLOR);
						}
					}

					// charts
					if (deploymentStatistics != null) {
						// The last-day series include the time of day (includingTime true). Other
						// timeframes use the last-month series with date-only values.
						if (Timeframes.LAST_DAY.equals(DeploymentPanel.getSingleton().getCurrentTimeframe())) {
							createChartData(deploymentStatistics.getNumberOfScoresForLastDay(), deploymentStatistics.getAverageErrorsForLastDay(), gains, true);
						} else {
							createChartData(deploymentStatistics.getNumberOfScoresForLastMonth(), deploymentStatistics.getAverageErrorsForLastMonth(), gains, false);
						}
					} else {
						// Without statistics the chart still gets 30 past days of NaN values, so
						// the date axis is filled but no values are plotted.
						createChartData(DateValue.createEmptyArrayForPastNDays(30, Double.NaN), DateValue.createEmptyArrayForPastNDays(30, Double.NaN), null, false);
					}
					// Disposes the previous chart before a new one is added to chartPanel. A null
					// panel from the create methods puts a text label in its place.
					cleanUp();
					if (classification) {
						chartDisplayPanel = createClassificationChart();
						if (chartDisplayPanel != null) {
							chartPanel.add(chartDisplayPanel, BorderLayout.CENTER);
							distributor.fireSettingChangedEvent();
						} else {
							JPanel chartErrorPanel = new JPanel(new GridBagLayout());
							chartErrorPanel.add(new JLabel("Cannot create chart for dashboard - please check your log files."));
							chartPanel.add(chartErrorPanel, BorderLayout.CENTER);
						}
					} else {
						chartDisplayPanel = createRegressionChart();
						if (chartDisplayPanel != null) {
							chartPanel.add(chartDisplayPanel, BorderLayout.CENTER);
							distributor.fireSettingChangedEvent();
						} else {
							JPanel chartErrorPanel = new JPanel(new GridBagLayout());
							chartErrorPanel.add(new JLabel("Cannot create chart for dashboard - please check your log files."));
							chartPanel.add(chartErrorPanel, BorderLayout.CENTER);
						}
					}

					// The active state is checked again after the layout is refreshed, since
					// setDeployment hid the active switch when the load began.
					revalidate();

					// check active state again
					DeploymentPanel.getSingleton().checkActivationState();
				}
			}

		};

		updateStatsWorker.execute();

	}

	/**
	 * Computes cumulative gains per period. First it finds the class whose constant prediction
	 * gives the largest total from calculateCostsForConstantPrediction over all periods. Then
	 * gains[i] is the running total of the model's calculateCosts minus the running total of that
	 * best constant class. Worked example: class A gives constant values 1 and 2 (total 3) and
	 * class B gives 4 and -2 (total 2), so A is chosen. If the model gives 3 and 1, the running
	 * totals are 3 and 4 against 1 and 3, so gains are [2, 1].
	 */
	private double[] calculateGain(DateConfusionMatrix[] confusionMatrices, CostMatrix costMatrix) {
		String bestClass = null;
		double best = Double.NEGATIVE_INFINITY;
		if (deployment != null) {
			for (String className : costMatrix.getClasses()) {
				double cumulated = 0.0d;
				for (DateConfusionMatrix dcm : confusionMatrices) {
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

		// The result has one entry per confusion matrix. An empty array gives an empty result.
		double[] gains = new double[confusionMatrices.length];
		double cumulated = 0.0d;
		double cumulatedBestConstantOption = 0.0d;
		int counter = 0;
		for (DateConfusionMatrix dcm : confusionMatrices) {
			ConfusionMatrix confusionMatrix = dcm.getConfusionMatrix();
			double currentCost = confusionMatrix.calculateCosts(costMatrix);
			cumulated += currentCost;
			double currentConstantCost = confusionMatrix.calculateCostsForConstantPrediction(costMatrix, bestClass);
			cumulatedBestConstantOption += currentConstantCost;
			gains[counter++] = cumulated - cumulatedBestConstantOption;
		}
		return gains;
	}

	/**
	 * Rebuilds scoresPerDayExampleSet and scoresPerDay with one row per entry of scores. gains and
	 * avgErrors are indexed by the same position, so each must be at least as long as scores. If
	 * scores or avgErrors is null, the data set has the columns but no rows. includingTime selects
	 * a date-time or a date-only Date column.
	 */
	private void createChartData(DateValue[] scores, DateValue[] avgErrors, double gains[], boolean includingTime) {
		List<Attribute> attributes = new LinkedList<>();
		if (includingTime) {
			attributes.add(AttributeFactory.createAttribute("Date", Ontology.DATE_TIME));
		} else {
			attributes.add(AttributeFactory.createAttribute("Date", Ontology.DATE));
		}
		attributes.add(AttributeFactory.createAttribute("Scores", Ontology.INTEGER));
		attributes.add(AttributeFactory.createAttribute("Gains", Ontology.REAL));
		attributes.add(AttributeFactory.createAttribute("Avg Errors", Ontology.REAL));

		// create the example set
		ExampleSetBuilder builder = ExampleSets.from(attributes);
		if (scores != null && avgErrors != null) {
			for (int i = 0; i < scores.length; i++) {
				double gain = Double.NaN;
				if (gains != null) {
					gain = gains[i];
				}
				// The date is stored as epoch milliseconds and scores are rounded to whole
				// numbers. Gains are rounded to one decimal, and average errors are scaled to
				// percent and rounded, e.g. 0.1234 becomes 12.3. A missing gains array gives NaN.
				builder.addRow(new double[] { scores[i].getDate().getTime(), (int) Math.round(scores[i].getValue()), Precision.round(gain, 1),
						Precision.round(avgErrors[i].getValue() * 100.0d, 1) });
			}
		}
		scoresPerDayExampleSet = builder.build();

		scoresPerDay = ChartDataAdapterFactory.INSTANCE.forObject(scoresPerDayExampleSet);
	}

	/**
	 * Builds a chart with Scores as columns plus Gains and Avg Errors as lines, each on its own y
	 * axis with a minimum of zero. Each axis title uses the colour of its plot. The chart reads
	 * the current scoresPerDay. Any exception while creating the panel is logged and null is
	 * returned, which done handles.
	 */
	private ChartDisplayPanel createClassificationChart() {
		ChartConfiguration chartConfig = ChartConfigUtilities.INSTANCE.createEmptyChartConfiguration();
		chartConfig.getGeneralConfiguration().setZoomType(ChartGeneralConfiguration.ZoomType.NONE);
		chartConfig.getTooltipConfiguration().setShared(true);
		chartConfig.getXAxisConfiguration().setColumn("Date");
		chartConfig.getXAxisConfiguration().getStyleConfiguration().getTitleStyle().setBold(true);

		String[] defaultColors = ChartTools.CHART_COLOR_PALETTE;

		// Scores
		ChartPlotConfiguration scorePlotConfig = new ChartPlotConfigurationObject();
		scorePlotConfig.setColumns(Collections.singletonList("Scores"));
		scorePlotConfig.setPlotType("column");
		scorePlotConfig.getStyleConfiguration().setColors(new String[] { defaultColors[0] });
		scorePlotConfig.getTypeSpecificConfiguration().setValue("hidden-flag-export-disabled", true);

		// Gains
		ChartPlotConfiguration gainPlotConfig = new ChartPlotConfigurationObject();
		gainPlotConfig.setColumns(Collections.singletonList("Gains"));
		gainPlotConfig.setPlotType("line");
		gainPlotConfig.getStyleConfiguration().setMarkersEnabled(true);
		gainPlotConfig.getStyleConfiguration().setColors(new String[] { defaultColors[1] });
		gainPlotConfig.getTypeSpecificConfiguration().setValue("hidden-flag-export-disabled", true);
		
		// Error Rates
		ChartPlotConfiguration errorsPlotConfig = new ChartPlotConfigurationObject();
		errorsPlotConfig.setColumns(Collections.singletonList("Avg Errors"));
		errorsPlotConfig.setPlotType("line");
		errorsPlotConfig.getStyleConfiguration().setMarkersEnabled(true);
		errorsPlotConfig.getStyleConfiguration().setColors(new String[] { defaultColors[2] });
		errorsPlotConfig.getTooltipConfiguration().setValueSuffix("%");
		errorsPlotConfig.getTypeSpecificConfiguration().setValue("hidden-flag-export-disabled", true);

		// first y axis
		ChartYAxisConfiguration scoreYAxis = new ChartYAxisConfigurationObject();
		// Each axis gets an ID that a plot later refers to, so each axis must exist in the y-axis
		// list under the same ID its plot uses.
		scoreYAxis.getStyleConfiguration().setVisible(true);
		scoreYAxis.getStyleConfiguration().getLabelConfiguration().setEnabled(true);
		scoreYAxis.getStyleConfiguration().getTitleStyle().setBold(true);
		scoreYAxis.getStyleConfiguration().getTitleStyle().setColor(defaultColors[0]);
		scoreYAxis.setMinValue(0.0d);
		scoreYAxis.setId("Score Y Axis");

		// second y axis
		ChartYAxisConfiguration gainYAxis = new ChartYAxisConfigurationObject();
		gainYAxis.getStyleConfiguration().setVisible(true);
		gainYAxis.getStyleConfiguration().getLabelConfiguration().setEnabled(true);
		gainYAxis.getStyleConfiguration().getTitleStyle().setBold(true);
		gainYAxis.getStyleConfiguration().getTitleStyle().setColor(defaultColors[1]);
		gainYAxis.setMinValue(0.0d);
		gainYAxis.setId("Gain Y Axis");

		// third y axis
		ChartYAxisConfiguration errorYAxis = new ChartYAxisConfigurationObject();
		errorYAxis.getStyleConfiguration().setVisible(true);
		errorYAxis.getStyleConfiguration().getLabelConfiguration().setEnabled(true);
		errorYAxis.getStyleConfiguration().getTitleStyle().setBold(true);
		// The percent sign is added here because createChartData already scaled errors by 100.
		errorYAxis.getStyleConfiguration().getLabelConfiguration().setFormat("{y}%");
		errorYAxis.getStyleConfiguration().getTitleStyle().setColor(defaultColors[2]);
		errorYAxis.setMinValue(0.0d);
		errorYAxis.setId("Error Y Axis");

		// set axes
		chartConfig.setYAxisConfigurations(Arrays.asList(new ChartYAxisConfiguration[] { scoreYAxis, gainYAxis, errorYAxis }));

		// set the chart configuration
		scorePlotConfig.setYAxisId(scoreYAxis.getId());
		gainPlotConfig.setYAxisId(gainYAxis.getId());
		errorsPlotConfig.setYAxisId(errorYAxis.getId());
		chartConfig.setPlotConfigurations(Arrays.asList(new ChartPlotConfiguration[] { scorePlotConfig, gainPlotConfig, errorsPlotConfig }));

		// The provider returns the scoresPerDay field at call time, not a copy taken when the
		// provider is created.
		try {
			return new ChartDisplayPanel(new ChartConfigurationProvider() {

				@Override
				public ChartData getData() {
					return scoresPerDay;
				}

				@Override
				public ChartConfiguration getConfiguration() {
					return chartConfig;
				}

			}, distributor, true);
		} catch (Exception e) {
			LogService.getRoot().log(Level.WARNING, "Cannot create HTML5 charts: " + e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Builds the same layout as the classification chart but without the Gains plot and axis,
	 * because gains are only computed for classification. Avg Errors keeps palette colour index 2,
	 * so both charts colour it the same way. On failure it logs and returns null.
	 */
	private ChartDisplayPanel createRegressionChart() {
		ChartConfiguration chartConfig = ChartConfigUtilities.INSTANCE.createEmptyChartConfiguration();
		chartConfig.getGeneralConfiguration().setZoomType(ChartGeneralConfiguration.ZoomType.NONE);
		chartConfig.getTooltipConfiguration().setShared(true);
		chartConfig.getXAxisConfiguration().setColumn("Date");
		chartConfig.getXAxisConfiguration().getStyleConfiguration().getTitleStyle().setBold(true);

		String[] defaultColors = ChartTools.CHART_COLOR_PALETTE;

		// Scores
		ChartPlotConfiguration scorePlotConfig = new ChartPlotConfigurationObject();
		scorePlotConfig.setColumns(Collections.singletonList("Scores"));
		scorePlotConfig.setPlotType("column");
		scorePlotConfig.getStyleConfiguration().setColors(new String[] { defaultColors[0] });
		scorePlotConfig.getTypeSpecificConfiguration().setValue("hidden-flag-export-disabled", true);

		// Error Rates
		ChartPlotConfiguration errorsPlotConfig = new ChartPlotConfigurationObject();
		errorsPlotConfig.setColumns(Collections.singletonList("Avg Errors"));
		errorsPlotConfig.setPlotType("line");
		errorsPlotConfig.getStyleConfiguration().setMarkersEnabled(true);
		errorsPlotConfig.getStyleConfiguration().setColors(new String[] { defaultColors[2] });
		errorsPlotConfig.getTooltipConfiguration().setValueSuffix("%");
		errorsPlotConfig.getTypeSpecificConfiguration().setValue("hidden-flag-export-disabled", true);

		// first y axis
		ChartYAxisConfiguration scoreYAxis = new ChartYAxisConfigurationObject();
		scoreYAxis.getStyleConfiguration().setVisible(true);
		scoreYAxis.getStyleConfiguration().getLabelConfiguration().setEnabled(true);
		scoreYAxis.getStyleConfiguration().getTitleStyle().setBold(true);
		scoreYAxis.getStyleConfiguration().getTitleStyle().setColor(defaultColors[0]);
		scoreYAxis.setMinValue(0.0d);
		scoreYAxis.setId("Score Y Axis");

		// second y axis
		ChartYAxisConfiguration errorYAxis = new ChartYAxisConfigurationObject();
		errorYAxis.getStyleConfiguration().setVisible(true);
		errorYAxis.getStyleConfiguration().getLabelConfiguration().setEnabled(true);
		errorYAxis.getStyleConfiguration().getTitleStyle().setBold(true);
		errorYAxis.getStyleConfiguration().getLabelConfiguration().setFormat("{y}%");
		errorYAxis.getStyleConfiguration().getTitleStyle().setColor(defaultColors[2]);
		errorYAxis.setMinValue(0.0d);
		errorYAxis.setId("Error Y Axis");

		// set axes
		chartConfig.setYAxisConfigurations(Arrays.asList(new ChartYAxisConfiguration[] { scoreYAxis, errorYAxis }));

		// set the chart configuration
		scorePlotConfig.setYAxisId(scoreYAxis.getId());
		// The plots are bound to the axes by ID, and the axis and plot lists are set in the same
		// order.
		errorsPlotConfig.setYAxisId(errorYAxis.getId());
		chartConfig.setPlotConfigurations(Arrays.asList(new ChartPlotConfiguration[] { scorePlotConfig, errorsPlotConfig }));

		try {
			return new ChartDisplayPanel(new ChartConfigurationProvider() {

				@Override
				public ChartData getData() {
					return scoresPerDay;
				}

				@Override
				public ChartConfiguration getConfiguration() {
					return chartConfig;
				}

			}, distributor, true);
		} catch (Exception e) {
			LogService.getRoot().log(Level.WARNING, "Cannot create HTML5 charts: " + e.getMessage(), e);
			return null;
		}
	}
	
	/**
	 * Reacts only to SELECTED, because a combo box also fires DESELECTED for the previous item.
	 * The new timeframe is stored on the deployment panel singleton, which the worker reads, and
	 * then the current deployment is reloaded.
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
		if (e.getStateChange() == ItemEvent.SELECTED) {
			DeploymentPanel.getSingleton().setCurrentTimeframe((Timeframes) timeframes.getSelectedItem());
			setDeployment(deployment);
		}
	}

	@Override
	public Component getComponent() {
		return this;
	}

	/**
	 * Empties chartPanel and disposes the current chart panel. It is called before each chart
	 * rebuild, so only one chart panel is alive at a time.
	 */
	@Override
	public void cleanUp() {
		chartPanel.removeAll();
		// The field is cleared so that a second cleanUp does not dispose the same panel twice.
		if (chartDisplayPanel != null) {
			chartDisplayPanel.disposeChartPanel();
			chartDisplayPanel = null;
		}
	}

}
