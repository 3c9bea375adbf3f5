/*
 * A Swing panel for one deployment's drift results: a left area switches between a bar chart of
 * drift per factor and a scatter chart of drift against model importance, and a right area shows
 * the training-versus-scoring distribution of whichever factor was clicked. Callers first pass a
 * DriftStatistics to setDriftStatistics, which rebuilds the chart tables, and then call
 * updateCharts, which builds the chart panels and their event distributors. Each chart reads its
 * table from a field on every refresh, so swapping that field and firing the matching distributor
 * redraws the chart. Clicks on either drift chart start a background worker that builds the
 * matching distribution table. cleanUp clears and disposes the chart panels.
 */
package com.solrevex.extension.mdm.gui.deployment.drifts;

import com.solrevex.charts.adapter.ChartDataAdapterFactory;
import com.solrevex.charts.configuration.ChartConfiguration;
import com.solrevex.charts.configuration.ChartGeneralConfiguration.ZoomType;
import com.solrevex.charts.configuration.ChartPlotConfiguration;
import com.solrevex.charts.configuration.ChartPlotLineConfiguration;
import com.solrevex.charts.configuration.common.LineType;
import com.solrevex.charts.configuration.impl.ChartPlotConfigurationObject;
import com.solrevex.charts.configuration.impl.ChartPlotLineConfigurationObject;
import com.solrevex.charts.data.ChartData;
import com.solrevex.charts.util.ChartConfigUtilities;
import com.solrevex.example.Attribute;
import com.solrevex.example.AttributeWeights;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.table.AttributeFactory;
import com.solrevex.example.utils.ExampleSetBuilder;
import com.solrevex.example.utils.ExampleSets;
import com.solrevex.extension.html5charts.gui.ChartConfigurationEventDistributor;
import com.solrevex.extension.html5charts.gui.ChartConfigurationProvider;
import com.solrevex.extension.html5charts.gui.chart.ChartDisplayPanel;
import com.solrevex.extension.html5charts.gui.chart.ChartEventCallbackHandler;
import com.solrevex.extension.mdm.logging.DriftStatistics;
import com.solrevex.extension.mdm.logging.NumericalDistribution;
import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;
import com.solrevex.extension.modelsimulator.preparation.statistics.MatchCalculator;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.ui.ChartHeaderPanel;
import com.solrevex.extension.modelsimulator.ui.GeneralLoadingPanel;
import com.solrevex.extension.modelsimulator.ui.IconAction;
import com.solrevex.extension.modelsimulator.ui.WebButton;
import com.solrevex.extension.modelsimulator.ui.WebIconToggleButton;
import com.solrevex.gui.tools.MultiSwingWorker;
import com.solrevex.tools.LogService;
import com.solrevex.tools.Ontology;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.EventListenerList;

import org.apache.commons.math3.util.Precision;

/**
 * Shows the drift charts and the distributions of a deployment.
 */
class DriftsVisualization extends JPanel {

	/** long serial version UID */
	private static final long serialVersionUID = -5225397600085581710L;

	/** the different views */
	private static final String VIEW_DRIFT_SCATTER = "scatter";
	private static final String VIEW_DRIFT_BARS = "bars";
	/**
	 * Card names for the right-hand distribution area: a loading card while a worker runs, a hint
	 * card when no factor is selected, and one card each for nominal and numerical factors.
	 */
	private static final String VIEW_DISTRIBUTION_WAIT = "wait";
	private static final String VIEW_DISTRIBUTION_EMPTY = "empty";
	private static final String VIEW_DISTRIBUTION_NUMERICAL = "numerical";
	private static final String VIEW_DISTRIBUTION_NOMINAL = "nominal";

	/** the maximum number of factors to show as bar chart */
	private static final int MAX_FACTORS_FOR_BAR_CHART = 20;

	/** the current drift statistics to use to create charts from */
	private DriftStatistics driftStatistics;

	/**
	 * Toggle buttons in one ButtonGroup that pick the drift view; scatter stays disabled until
	 * updateCharts finds model weights.
	 */
	private WebIconToggleButton barButton;
	private WebIconToggleButton scatterButton;

	/** the different drift charts */
	private CardLayout driftLayout;
	private JPanel driftPanel;
	private JPanel driftBarPanel;
	private JPanel driftScatterPanel;
	private ChartHeaderPanel driftHeaderPanel;
	/**
	 * The chart tables are replaced wholesale rather than edited; the anonymous providers in the
	 * create...Chart methods return whatever these fields hold when the chart asks for data.
	 */
	private ChartData driftScatterData;
	private ExampleSet driftScatterExampleSet;
	/**
	 * Each distributor is a lambda over an EventListenerList made in updateCharts; firing it tells
	 * the chart bound to it to reload data and configuration.
	 */
	private ChartConfigurationEventDistributor driftScatterDistributor;
	private ChartData driftBarData;
	private ExampleSet driftBarExampleSet;
	private ChartConfigurationEventDistributor driftBarDistributor;

	/** the different distributions */
	private CardLayout distributionLayout;
	private JPanel distributionPanel;
	private JPanel nominalDistributionPanel;
	private JPanel numericalDistributionPanel;
	private ChartData numericalDistributionData;
	private ExampleSet numericalDistributionExampleSet;
	private ChartConfigurationEventDistributor numericalDistributionDistributor;
	private ChartHeaderPanel numericalDistributionHeaderPanel;
	private ChartData nominalDistributionData;
	private ExampleSet nominalDistributionExampleSet;
	private ChartConfigurationEventDistributor nominalDistributionDistributor;
	private ChartHeaderPanel nominalDistributionHeaderPanel;

	/**
	 * Kept so cleanUp can dispose them; each stays null when its chart could not be built.
	 */
	private ChartDisplayPanel driftBarChartDisplayPanel;
	private ChartDisplayPanel driftScatterChartDisplayPanel;
	private ChartDisplayPanel numericalDistributionChartDisplayPanel;
	private ChartDisplayPanel nominalDistributionChartDisplayPanel;

	/** the parent view */
	private DriftsView parent;

	/**
	 * Creates a new panel holding all drifts related information
	 * 
	 * @param parent
	 */
	DriftsVisualization(DriftsView parent) {
		// The parent must be set before initGUI, because the reset action built there calls back
		// into it.
		this.parent = parent;
		initGUI();
	}

	/**
	 * Initializes the GUI
	 */
	private void initGUI() {

		// Builds every static component: the main two-column grid, the drift card panel with its
		// view buttons, the distribution card panel with its wait and hint cards, and the reset
		// button at the bottom. Chart panels are not built here; updateCharts adds them later into
		// driftBarPanel, driftScatterPanel and the two distribution holders.
		setLayout(new BorderLayout());
		setBackground(Color.WHITE);

		// One row with two equal columns and a 70 pixel horizontal gap: drift charts left,
		// distributions right.
		JPanel mainPanel = new JPanel(new GridLayout(1, 2, 70, 0));
		mainPanel.setBackground(Color.WHITE);
		mainPanel.setBorder(BorderFactory.createEmptyBorder(16, 0, 0, 0));
		add(mainPanel, BorderLayout.CENTER);

		// create drift chart bars header
		JPanel driftButtonPanel = new JPanel(new BorderLayout());
		driftButtonPanel.setBackground(Color.WHITE);
		// The CardLayout lets the bar and scatter charts share one area; showBars and showScatter
		// switch it by the view names.
		driftLayout = new CardLayout();
		driftPanel = new JPanel(driftLayout);
		driftPanel.setBackground(Color.WHITE);
		driftButtonPanel.add(driftPanel, BorderLayout.CENTER);
		driftHeaderPanel = new ChartHeaderPanel("Drift for Factors", driftButtonPanel);
		mainPanel.add(driftHeaderPanel);
		driftBarPanel = new JPanel(new BorderLayout());
		driftPanel.add(driftBarPanel, VIEW_DRIFT_BARS);
		driftScatterPanel = new JPanel(new BorderLayout());
		driftPanel.add(driftScatterPanel, VIEW_DRIFT_SCATTER);
		// With no statistics set yet, both calls return tables with columns but no rows, so the
		// fields are never null when a chart later reads them.
		driftScatterData = createDriftScatterData();
		driftBarData = createDriftBarData();

		Box resultTypeBox = new Box(BoxLayout.Y_AXIS);
		resultTypeBox.setBackground(Color.WHITE);
		driftButtonPanel.add(resultTypeBox, BorderLayout.WEST);
		resultTypeBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

		// Icon action whose click switches the left area to the bar chart.
		class BarChartAction extends IconAction {
			private static final long serialVersionUID = -4389188237441593287L;

			BarChartAction() {
				super(null, "bar_chart_24_normal.png", "bar_chart_24_highlight.png", "bar_chart_24_disabled.png", "bar_chart_24_white.png");
				putValue(SHORT_DESCRIPTION, "Shows the drift values as bar chart.");
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				showBars();
			}

		}
		// Each toggle button wraps its action, so a click calls showBars or showScatter directly.
		barButton = new WebIconToggleButton(new BarChartAction());
		resultTypeBox.add(barButton);

		class ScatterChartAction extends IconAction {
			private static final long serialVersionUID = -4389188237441593287L;

			ScatterChartAction() {
				super(null, "scatter_chart_24_normal.png", "scatter_chart_24_highlight.png", "scatter_chart_24_disabled.png", "scatter_chart_24_white.png");
				putValue(SHORT_DESCRIPTION, "Shows the drift analysis as scatter chart drift vs. importance for the model.");
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				showScatter();
			}

		}
		scatterButton = new WebIconToggleButton(new ScatterChartAction());
		resultTypeBox.add(scatterButton);
		resultTypeBox.add(Box.createVerticalGlue());

		// The ButtonGroup keeps exactly one view button selected; bars start selected because
		// updateCharts ends on the bar view.
		ButtonGroup resultTypeGroup = new ButtonGroup();
		resultTypeGroup.add(barButton);
		resultTypeGroup.add(scatterButton);
		barButton.setSelected(true);
		// Without weights there is no importance axis, so the scatter view starts disabled.
		scatterButton.setEnabled(false);

		// create drift distribution chart panel
		distributionLayout = new CardLayout();
		// The distribution CardLayout holds four cards; updateDistributionChart moves between the
		// wait, nominal and numerical cards.
		distributionPanel = new JPanel(distributionLayout);
		distributionPanel.setBackground(Color.WHITE);
		mainPanel.add(distributionPanel);
		GeneralLoadingPanel waitPanel = new GeneralLoadingPanel();
		waitPanel.setTitle("Update distribution chart, please wait...");
		distributionPanel.add(waitPanel, VIEW_DISTRIBUTION_WAIT);
		JPanel emptyPanel = new JPanel(new GridBagLayout());
		emptyPanel.setBackground(Color.WHITE);
		emptyPanel.add(new JLabel("Select a column by clicking on the chart on the left."));
		distributionPanel.add(emptyPanel, VIEW_DISTRIBUTION_EMPTY);
		nominalDistributionPanel = new JPanel(new BorderLayout());
		nominalDistributionPanel.setBackground(Color.WHITE);
		distributionPanel.add(nominalDistributionPanel, VIEW_DISTRIBUTION_NOMINAL);
		numericalDistributionPanel = new JPanel(new BorderLayout());
		numericalDistributionPanel.setBackground(Color.WHITE);
		distributionPanel.add(numericalDistributionPanel, VIEW_DISTRIBUTION_NUMERICAL);
		// Passing null yields empty tables, so the distribution providers have data to return
		// before any factor is clicked.
		numericalDistributionData = createNumericalDistributionData(null);
		nominalDistributionData = createNominalDistributionData(null);

		// Reset button to reset drifts
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttonPanel.setBackground(Color.WHITE);
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 8, 0));

		// Action that asks for confirmation and then hands the reset to the parent view.
		class ResetDriftsAction extends AbstractAction {
			private static final long serialVersionUID = -2295328773921890685L;

			ResetDriftsAction() {
				super("Reset Drifts");
				putValue(SHORT_DESCRIPTION, "Clears all drift calculations and resets this deployment back to its initial state.  Cannot be reversed.");
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				// JOptionPane returns 0 (YES_OPTION) only when the user picks Yes; No or closing
				// the dialog leaves the drifts untouched.
				if (0 == JOptionPane.showConfirmDialog(PluginInitModelSimulator.getMainApplicationFrame(),
						"Should all drifts be reset to the initial state?  This can not be reversed.", "Resets Drifts?", JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE)) {
					parent.resetDrifts();
				}
			}
		}

		WebButton clearDriftsButton = new WebButton(new ResetDriftsAction());
		clearDriftsButton.setHighlighted(false);
		clearDriftsButton.setShowBorder(true);
		buttonPanel.add(clearDriftsButton);

		add(buttonPanel, BorderLayout.SOUTH);

		// Starts on the hint card until a chart click names a factor.
		distributionLayout.show(distributionPanel, VIEW_DISTRIBUTION_EMPTY);
	}

	/**
	 * Sets (or updates) the given drift statistics
	 * 
	 * @param driftStatistics
	 */
	void setDriftStatistics(DriftStatistics driftStatistics) {
		// Only rebuilds the tables; the charts do not redraw until updateCharts or a distributor
		// fires. The argument must not be null, since its weights are read right away.
		this.driftStatistics = driftStatistics;
		// Without weights the scatter table keeps its previous contents, and the scatter button is
		// disabled by updateCharts.
		if (driftStatistics.getWeights() != null) {
			driftScatterData = createDriftScatterData();
		}
		driftBarData = createDriftBarData();
	}

	/**
	 * Shows the bars of the main result panel
	 */
	private void showBars() {
		// Fires the bar distributor before switching cards so the chart reloads driftBarData,
		// which setDriftStatistics may have replaced. updateCharts must have run first, or the
		// distributor field is still null.
		driftHeaderPanel.setHeaderText("Drift for Factors");
		driftBarDistributor.fireSettingChangedEvent();
		driftLayout.show(driftPanel, VIEW_DRIFT_BARS);
	}

	/**
	 * Shows the scatter plot for drift vs. importance
	 */
	private void showScatter() {
		// Same order as showBars, for the scatter chart and its table.
		driftHeaderPanel.setHeaderText("Drift vs. Importance");
		driftScatterDistributor.fireSettingChangedEvent();
		driftLayout.show(driftPanel, VIEW_DRIFT_SCATTER);

	}

	/**
	 * Recreates charts content.
	 */
	void updateCharts() {

		// Builds all four chart panels from the current statistics and binds each to a new
		// distributor. setDriftStatistics must have run first, because driftStatistics is read
		// straight away. The view resets to bars with the hint card on the right.
		barButton.setSelected(true);
		// The scatter chart needs importance values, so the button is only enabled, and its
		// tooltip only positive, when weights exist.
		if (driftStatistics.getWeights() != null) {
			scatterButton.setEnabled(true);
			scatterButton.setToolTipText("Shows the drift analysis as scatter chart drift vs. importance for the model.");
		} else {
			scatterButton.setEnabled(false);
			scatterButton.setToolTipText(
					"Shows the drift analysis as scatter chart drift vs. importance for the model - not possible since no weights are available.");
		}
		distributionLayout.show(distributionPanel, VIEW_DISTRIBUTION_EMPTY);

		// The distributor field is assigned before createDriftBarChart because that method passes
		// the field's current value into the ChartDisplayPanel; built the other way round, the
		// chart would be bound to null or an old distributor.
		EventListenerList driftBarListener = new EventListenerList();
		driftBarDistributor = () -> driftBarListener;
		// A null return means chart creation threw and was logged, so an error label takes the
		// chart's place.
		driftBarChartDisplayPanel = createDriftBarChart();
		if (driftBarChartDisplayPanel != null) {
			driftBarDistributor.fireSettingChangedEvent();
			driftBarPanel.add(driftBarChartDisplayPanel, BorderLayout.CENTER);
		} else {
			JPanel chartErrorPanel = new JPanel(new GridBagLayout());
			chartErrorPanel.add(new JLabel("Cannot create chart for drifts - please check your log files."));
			driftBarPanel.add(chartErrorPanel, BorderLayout.CENTER);
		}
		// Same pattern for the scatter chart; it is built even without weights, showing an empty
		// table, because its button is disabled then.
		EventListenerList driftScatterListener = new EventListenerList();
		driftScatterDistributor = () -> driftScatterListener;
		driftScatterChartDisplayPanel = createDriftScatterChart();
		if (driftScatterChartDisplayPanel != null) {
			driftScatterDistributor.fireSettingChangedEvent();
			driftScatterPanel.add(driftScatterChartDisplayPanel, BorderLayout.CENTER);
		} else {
			JPanel chartErrorPanel = new JPanel(new GridBagLayout());
			chartErrorPanel.add(new JLabel("Cannot create chart for drifts - please check your log files."));
			driftScatterPanel.add(chartErrorPanel, BorderLayout.CENTER);
		}
		// Distribution charts are wrapped in a ChartHeaderPanel whose title
		// updateDistributionChart later changes to name the clicked factor.
		EventListenerList numericalDistributionListener = new EventListenerList();
		numericalDistributionDistributor = () -> numericalDistributionListener;
		numericalDistributionChartDisplayPanel = createNumericalDistributionChart();
		if (numericalDistributionChartDisplayPanel != null) {
			numericalDistributionHeaderPanel = new ChartHeaderPanel("Distributions", numericalDistributionChartDisplayPanel);
			numericalDistributionDistributor.fireSettingChangedEvent();
			numericalDistributionPanel.add(numericalDistributionHeaderPanel, BorderLayout.CENTER);
		} else {
			JPanel chartErrorPanel = new JPanel(new GridBagLayout());
			chartErrorPanel.add(new JLabel("Cannot create chart for numerical distributions - please check your log files."));
			numericalDistributionPanel.add(chartErrorPanel, BorderLayout.CENTER);
		}
		EventListenerList nominalDistributionListener = new EventListenerList();
		nominalDistributionDistributor = () -> nominalDistributionListener;
		nominalDistributionChartDisplayPanel = createNominalDistributionChart();
		if (nominalDistributionChartDisplayPanel != null) {
			nominalDistributionHeaderPanel = new ChartHeaderPanel("Distributions", nominalDistributionChartDisplayPanel);
			nominalDistributionDistributor.fireSettingChangedEvent();
			nominalDistributionPanel.add(nominalDistributionHeaderPanel, BorderLayout.CENTER);
		} else {
			JPanel chartErrorPanel = new JPanel(new GridBagLayout());
			chartErrorPanel.add(new JLabel("Cannot create chart for nominal distributions - please check your log files."));
			nominalDistributionPanel.add(chartErrorPanel, BorderLayout.CENTER);
		}

		// Fires the scatter distributor once more when weights exist, so the hidden scatter card
		// also holds the current data before the user switches to it.
		if (driftStatistics.getWeights() != null) {
			driftScatterDistributor.fireSettingChangedEvent();
		}
		// Ends on the bar view, matching the selected bar button.
		showBars();
	}

	// This method needs to be called in the EDT
	private void updateDistributionChart(final String attributeName) {
		// A null name, such as a click that carries no category, returns to the hint card with no
		// worker started.
		if (attributeName == null) {
			distributionLayout.show(distributionPanel, VIEW_DISTRIBUTION_EMPTY);
			return;
		} else {
			distributionLayout.show(distributionPanel, VIEW_DISTRIBUTION_WAIT);
		}
		// Table building runs in doInBackground; done then swaps the table field, fires the
		// matching distributor and shows the card. The nominal flag and new table pass between the
		// two steps through the worker's fields.
		MultiSwingWorker<Void, Void> updateDistributionWorker = new MultiSwingWorker<Void, Void>() {

			private boolean nominal;
			private ChartData newChartData;

			@Override
			protected Void doInBackground() {
				// With no statistics both fields keep their defaults, so done takes the numerical
				// branch with a null table.
				if (driftStatistics != null) {
					// A factor counts as nominal only if it has scoring counts in the nominal map;
					// any other name, even one with no numerical distribution, takes the numerical
					// branch and gets an empty table.
					Map<String, Integer> counts = driftStatistics.getNominalCounts().get(attributeName);
					if (counts != null) {
						nominal = true;
						newChartData = createNominalDistributionData(attributeName);
					} else {
						nominal = false;
						newChartData = createNumericalDistributionData(attributeName);
					}
				}
				return null;
			}

			@Override
			public void done() {
				// The header panels exist only if updateCharts built the chart, hence the null
				// checks before setting the title.
				if (nominal) {
					if (nominalDistributionHeaderPanel != null) {
						nominalDistributionHeaderPanel.setHeaderText("Distributions for " + attributeName);
					}
					// Replacing the field is enough for the chart, because its provider returns
					// this field on the refresh fired next.
					nominalDistributionData = newChartData;
					nominalDistributionDistributor.fireSettingChangedEvent();
					distributionLayout.show(distributionPanel, VIEW_DISTRIBUTION_NOMINAL);
				} else {
					if (numericalDistributionHeaderPanel != null) {
						numericalDistributionHeaderPanel.setHeaderText("Distributions for " + attributeName);
					}
					numericalDistributionData = newChartData;
					numericalDistributionDistributor.fireSettingChangedEvent();
					distributionLayout.show(distributionPanel, VIEW_DISTRIBUTION_NUMERICAL);
				}
			}

		};
		updateDistributionWorker.execute();
	}

	/**
	 * Creates the data table for the drift scatter chart
	 * 
	 * @return
	 */
	private ChartData createDriftScatterData() {
		// Builds one row per factor holding importance and drift, both as percentages with one
		// decimal, plus the factor name. Rows appear only when statistics and weights exist and
		// the factor also has a training-time baseline; otherwise the table has columns but no
		// rows.
		List<Attribute> attributes = new LinkedList<>();
		attributes.add(AttributeFactory.createAttribute("Importance", Ontology.REAL));
		attributes.add(AttributeFactory.createAttribute("Drift", Ontology.REAL));
		Attribute nameAtt = AttributeFactory.createAttribute("Factor", Ontology.NOMINAL);
		attributes.add(nameAtt);

		// The column order here (Importance, Drift, Factor) must match the array order used in
		// each addRow below.
		ExampleSetBuilder builder = ExampleSets.from(attributes);
		if (driftStatistics != null) {
			AttributeWeights weights = driftStatistics.getWeights();
			if (weights != null) {
				// get max weight
				double maxWeight = Double.NEGATIVE_INFINITY;
				for (String name : weights.getAttributeNames()) {
					double weight = weights.getWeight(name);
					if (!Double.isNaN(weight)) {
						maxWeight = Math.max(maxWeight, weight);
					}
				}
				// nominals first
				for (Entry<String, Map<String, Integer>> entry : driftStatistics.getNominalCounts().entrySet()) {
					String name = entry.getKey();
					Map<String, Integer> nominalCounts = entry.getValue();
					if (nominalCounts != null) {
						Map<String, Integer> initialCounts = driftStatistics.getInitialNominalCounts().get(name);
						if (initialCounts != null) {
							// Drift is one minus the match between scoring and training counts; a
							// match of 0.85 gives a drift of 0.15, stored as 15.0.
							double drift = 1 - MatchCalculator.calculateNominalMatch(nominalCounts, initialCounts);
							// A factor with no weight of its own gives NaN here, which sends it to
							// the averaging branch below.
							double weight = weights.getWeight(name) / maxWeight;
							// The fallback averages the weights of every weight name containing
							// "[name]". With a maximum of 0.8 and weights of 0.4 for "color[red]"
							// and 0.2 for "color[blue]", factor "color" gets 0.3 / 0.8 = 0.375,
							// plotted as 37.5.
							if (Double.isNaN(weight)) {
								// calculate average weight
								int counter = 0;
								weight = 0;
								for (String candidate : weights.getAttributeNames()) {
									double candidateWeight = weights.getWeight(candidate);
									if (!Double.isNaN(candidateWeight)) {
										if (candidate.contains("[" + name + "]")) {
											weight += candidateWeight;
											counter++;
										}
									}
								}
								// When no name matches, the weight stays at 0 and the factor is
								// plotted on the left edge rather than skipped.
								if (counter > 0) {
									weight = weight / counter;
									weight = weight / maxWeight;
								}
							}

							// The nominal Factor value is stored as its mapping index, since the
							// builder takes only doubles; Precision.round keeps one decimal, so
							// 0.12345 becomes 12.3.
							builder.addRow(new double[] { Precision.round(weight * 100, 1), Precision.round(drift * 100, 1), nameAtt.getMapping().mapString(name) });
						}
					}
				}
				// numericals next
				for (Entry<String, NumericalDistribution> entry : driftStatistics.getNumericalDistributions().entrySet()) {
					String name = entry.getKey();
					NumericalDistribution distribution = entry.getValue();
					NumericalDistribution initialDistibution = driftStatistics.getInitialNumericalDistributions().get(name);
					if (initialDistibution != null) {
						double mu1 = distribution.getMean();
						double sigma1 = distribution.getStandardDeviation();
						double mu2 = initialDistibution.getMean();
						double sigma2 = initialDistibution.getStandardDeviation();
						// calculateNumericalMatch takes the scoring values first and the training
						// values second; drift is again one minus that match.
						double drift = 1 - MatchCalculator.calculateNumericalMatch(mu1, sigma1, mu2, sigma2);
						double weight = weights.getWeight(name) / maxWeight;
						if (Double.isNaN(weight)) {
							// calculate average weight
							int counter = 0;
							weight = 0;
							for (String candidate : weights.getAttributeNames()) {
								double candidateWeight = weights.getWeight(candidate);
								if (!Double.isNaN(candidateWeight)) {
									if (candidate.contains("[" + name + "]")) {
										weight += candidateWeight;
										counter++;
									}
								}
							}
							if (counter > 0) {
								weight = weight / counter;
								weight = weight / maxWeight;
							}
						}

						builder.addRow(new double[] { Precision.round(weight * 100, 1), Precision.round(drift * 100, 1), nameAtt.getMapping().mapString(name) });
					}
				}
			}
		}
		// Kept in a field as well as wrapped, so the example set behind the chart data stays
		// reachable.
		driftScatterExampleSet = builder.build();

		return ChartDataAdapterFactory.INSTANCE.forObject(driftScatterExampleSet);
	}

	/**
	 * Creates the data table for the drift bar chart
	 * 
	 * @return
	 */
	private ChartData createDriftBarData() {
		// Builds the bar table: factor name and drift percentage, sorted from highest to lowest
		// drift and capped at MAX_FACTORS_FOR_BAR_CHART rows. Without statistics the table is
		// empty.
		List<Attribute> attributes = new LinkedList<>();
		Attribute nameAtt = AttributeFactory.createAttribute("Factor", Ontology.NOMINAL);
		attributes.add(nameAtt);
		attributes.add(AttributeFactory.createAttribute("Drift", Ontology.REAL));

		ExampleSetBuilder builder = ExampleSets.from(attributes);
		if (driftStatistics != null) {

			// Local holder pairing a factor with its drift, so the list can be sorted by drift.
			class DriftValue implements Comparable<DriftValue> {
				private String factor;
				private double drift;

				DriftValue(String factor, double drift) {
					this.factor = factor;
					this.drift = drift;
				}

				@Override
				public int compareTo(DriftValue o) {
					// The arguments are reversed compared with a natural order, so sorting puts
					// the largest drift first: 0.4 sorts before 0.1.
					return Double.compare(o.drift, drift);
				}
			}

			// first collect all values
			List<DriftValue> driftValues = new LinkedList<>();
			// Walks the statistics' own attribute list, so the bar chart covers factors without
			// model weights too, unlike the scatter table.
			for (String name : driftStatistics.getAttributeNames()) {
				// nominal distribution in log file?
				Map<String, Integer> nominalCounts = driftStatistics.getNominalCounts().get(name);
				if (nominalCounts != null) {
					Map<String, Integer> initialCounts = driftStatistics.getInitialNominalCounts().get(name);
					if (initialCounts != null) {
						double drift = 1 - MatchCalculator.calculateNominalMatch(nominalCounts, initialCounts);
						driftValues.add(new DriftValue(name, drift));
					}
					// numerical distribution in log file?
				} else {
					// Numerical factors need both a scoring and a training distribution; otherwise
					// the factor has no bar.
					NumericalDistribution distribution = driftStatistics.getNumericalDistributions().get(name);
					if (distribution != null) {
						NumericalDistribution initialDistibution = driftStatistics.getInitialNumericalDistributions().get(name);
						if (initialDistibution != null) {
							double mu1 = distribution.getMean();
							double sigma1 = distribution.getStandardDeviation();
							double mu2 = initialDistibution.getMean();
							double sigma2 = initialDistibution.getStandardDeviation();
							double overlap = MatchCalculator.calculateNumericalMatch(mu1, sigma1, mu2, sigma2);
							double drift = 1 - overlap;
							driftValues.add(new DriftValue(name, drift));
						}
					}
				}
			}
			// sort them
			Collections.sort(driftValues);
			// With 25 factors, only the 20 with the largest drift remain after sorting; ties keep
			// their collected order because the list sort is stable.
			if (driftValues.size() > MAX_FACTORS_FOR_BAR_CHART) {
				// take only max numbers for better overview
				driftValues = driftValues.subList(0, MAX_FACTORS_FOR_BAR_CHART);
			}
			// add to builder
			for (DriftValue driftValue : driftValues) {
				// Row order here is the sorted order, which the column chart uses for its
				// categories.
				builder.addRow(new double[] { nameAtt.getMapping().mapString(driftValue.factor), Precision.round(driftValue.drift * 100, 1) });
			}
		}
		// Stored in a field like the other tables; the returned ChartData is what the bar provider
		// hands out.
		driftBarExampleSet = builder.build();

		return ChartDataAdapterFactory.INSTANCE.forObject(driftBarExampleSet);
	}

	/**
	 * Creates the data table for the numerical distribution chart
	 * 
	 * @return
	 */
	private ChartData createNumericalDistributionData(String attribute) {
		// Builds two paired columns of Gaussian samples, one from the training mean and deviation
		// and one from the scoring ones, for the bell-curve chart. A null name, missing statistics
		// or a missing distribution on either side leaves the table empty.
		List<Attribute> attributes = new LinkedList<>();
		attributes.add(AttributeFactory.createAttribute("Training", Ontology.REAL));
		attributes.add(AttributeFactory.createAttribute("Scoring", Ontology.REAL));

		ExampleSetBuilder builder = ExampleSets.from(attributes);
		// Null is the expected input when building the placeholder table in initGUI.
		if (attribute != null && driftStatistics != null) {
			NumericalDistribution distribution = driftStatistics.getNumericalDistributions().get(attribute);
			NumericalDistribution initialDistribution = driftStatistics.getInitialNumericalDistributions().get(attribute);
			if (distribution != null && initialDistribution != null) {
				// sample both distributions with the same size and seed
				ExampleSet trainingData = MatchCalculator.createGaussianExampleSet("Values", initialDistribution.getMean(), initialDistribution.getStandardDeviation(), 5000, 1977L);
				// Both sample sets are drawn with the same size and the same seed, so the two
				// columns differ only through their means and deviations, and both curves are
				// smoothed in the same way.
				double[] valuesTraining = new double[trainingData.size()];
				Attribute valueAtt = trainingData.getAttributes().get("Values");
				int i = 0;
				for (Example example : trainingData) {
					valuesTraining[i++] = example.getValue(valueAtt);
				}
				// The scoring sample uses the same size, so its array has as many entries as the
				// training array, which the row loop below indexes by the training length.
				ExampleSet scoringData = MatchCalculator.createGaussianExampleSet("Values", distribution.getMean(), distribution.getStandardDeviation(), 5000, 1977L);
				double[] valuesScoring = new double[scoringData.size()];
				valueAtt = scoringData.getAttributes().get("Values");
				i = 0;
				for (Example example : scoringData) {
					valuesScoring[i++] = example.getValue(valueAtt);
				}
				// now add them to the example set
				for (i = 0; i < valuesTraining.length; i++) {
					// Row i pairs the i-th training sample with the i-th scoring sample; the
					// pairing has no meaning beyond giving both columns equal length.
					builder.addRow(new double[] { valuesTraining[i], valuesScoring[i] });
				}
			}
		}
		numericalDistributionExampleSet = builder.build();

		return ChartDataAdapterFactory.INSTANCE.forObject(numericalDistributionExampleSet);
	}

	/**
	 * Creates the data table for the nominal distribution chart
	 * 
	 * @return
	 */
	private ChartData createNominalDistributionData(String attribute) {
		// Builds one row per category value seen in training or scoring, with each side's share of
		// its own total as a percentage. A null name or missing counts on either side leaves the
		// table empty.
		List<Attribute> attributes = new LinkedList<>();
		Attribute valueAtt = AttributeFactory.createAttribute("Values", Ontology.NOMINAL);
		attributes.add(valueAtt);
		attributes.add(AttributeFactory.createAttribute("Training", Ontology.INTEGER));
		attributes.add(AttributeFactory.createAttribute("Scoring", Ontology.INTEGER));

		ExampleSetBuilder builder = ExampleSets.from(attributes);
		if (attribute != null && driftStatistics != null) {
			// The current nominal counts act as scoring values and the initial counts as training
			// values.
			Map<String, Integer> scoringCounts = driftStatistics.getNominalCounts().get(attribute);
			Map<String, Integer> trainingCounts = driftStatistics.getInitialNominalCounts().get(attribute);
			if (scoringCounts != null && trainingCounts != null) {
				// The union of keys lets a value that appears on only one side still get a row,
				// with 0 on the other.
				Set<String> allValues = new HashSet<>();
				allValues.addAll(scoringCounts.keySet());
				allValues.addAll(trainingCounts.keySet());
				// Totals are summed as long, so many large int counts cannot overflow the sum.
				long sumScoring = 0;
				long sumTraining = 0;
				for (int count : scoringCounts.values()) {
					sumScoring += count;
				}
				for (int count : trainingCounts.values()) {
					sumTraining += count;
				}
				for (String value : allValues) {
					Integer scoringCount = scoringCounts.get(value);
					Integer trainingCount = trainingCounts.get(value);
					// Each share is count / total * 100 rounded to one decimal, with 0 for an
					// absent value or a zero total. Training {a:3, b:1} and scoring {a:1, c:1}
					// give a: 75.0 and 50.0, b: 25.0 and 0, c: 0 and 50.0. Row order follows the
					// HashSet, so it is not fixed.
					builder.addRow(new double[] { valueAtt.getMapping().mapString(value), trainingCount == null ? 0 : sumTraining > 0 ? Precision.round((double) trainingCount / (double) sumTraining * 100, 1) : 0, scoringCount == null ? 0 :  sumScoring > 0 ? Precision.round((double) scoringCount / (double) sumScoring * 100, 1) : 0 });
				}
			}
		}
		nominalDistributionExampleSet = builder.build();

		return ChartDataAdapterFactory.INSTANCE.forObject(nominalDistributionExampleSet);
	}

	/**
	 * Creates the drift scatter chart
	 * 
	 * @return
	 */
	private ChartDisplayPanel createDriftScatterChart() {

		final ChartConfiguration chartConfig = ChartConfigUtilities.INSTANCE.createEmptyChartConfiguration();

		// All four charts disable zoom and use a shared tooltip; this one hides the legend since
		// there is only one series colour.
		chartConfig.getGeneralConfiguration().setZoomType(ZoomType.NONE);
		chartConfig.getTooltipConfiguration().setShared(true);
		chartConfig.getLegendConfiguration().setEnabled(false);

		chartConfig.getTooltipConfiguration().setValueSuffix("%");

		// x axis
		chartConfig.getXAxisConfiguration().setColumn("Importance");
		// Both axes are fixed to 0–100 because importance and drift are both stored as
		// percentages.
		chartConfig.getXAxisConfiguration().getStyleConfiguration().getTitleStyle().setBold(true);
		chartConfig.getXAxisConfiguration().getStyleConfiguration().getLabelConfiguration().setFormat("{y}%");
		chartConfig.getXAxisConfiguration().setMinValue(0d);
		chartConfig.getXAxisConfiguration().setMaxValue(100d);
		chartConfig.getYAxisConfigurations().get(0).getStyleConfiguration().getTitleStyle().setBold(true);
		chartConfig.getYAxisConfigurations().get(0).getStyleConfiguration().getLabelConfiguration().setFormat("{y}%");
		chartConfig.getYAxisConfigurations().get(0).setMinValue(0d);
		chartConfig.getYAxisConfigurations().get(0).setMaxValue(100d);

		// Dashed lines at 50 on each axis split the plot into quadrants of low or high importance
		// and low or high drift.
		String plotLineColorString = "rgba(" + ChartTools.NEUTRAL_LIGHT_COLOR.getRed() + "," + ChartTools.NEUTRAL_LIGHT_COLOR.getGreen() + ","
				+ ChartTools.NEUTRAL_LIGHT_COLOR.getBlue() + ",0.8)";
		List<ChartPlotLineConfiguration> xPlotLines = new LinkedList<>();
		ChartPlotLineConfigurationObject xPlotLine = new ChartPlotLineConfigurationObject();
		xPlotLine.setValue(50d);
		xPlotLine.setColor(plotLineColorString);
		xPlotLine.setLineType(LineType.DASH);
		xPlotLines.add(xPlotLine);
		chartConfig.getXAxisConfiguration().setPlotLines(xPlotLines);

		List<ChartPlotLineConfiguration> yPlotLines = new LinkedList<>();
		ChartPlotLineConfigurationObject yPlotLine = new ChartPlotLineConfigurationObject();
		yPlotLine.setValue(50d);
		yPlotLine.setColor(plotLineColorString);
		yPlotLine.setLineType(LineType.DASH);
		yPlotLines.add(yPlotLine);
		chartConfig.getYAxisConfigurations().get(0).setPlotLines(yPlotLines);

		// plots
		ChartPlotConfiguration plotConfig = new ChartPlotConfigurationObject();
		// Only Drift is plotted on the y axis; the x values come from the Importance column set
		// above.
		plotConfig.setColumns(Collections.singletonList("Drift"));
		// The colour dimension is bound to the Factor column so each point carries its factor
		// name, which the click handler passes on as the series name.
		Map<String, String> colorForShowingNameInTooltip = new HashMap<>();
		colorForShowingNameInTooltip.put("color", "Factor");
		plotConfig.setAdditionalColumns(colorForShowingNameInTooltip);
		plotConfig.setPlotType("scatter");
		// custom
		String colorString = "rgba(" + ChartTools.HIGHLIGHT_COLOR.getRed() + "," + ChartTools.HIGHLIGHT_COLOR.getGreen() + "," + ChartTools.HIGHLIGHT_COLOR.getBlue()
				+ ",0.8)";
		plotConfig.getStyleConfiguration().setColors(new String[] { colorString });
		plotConfig.getStyleConfiguration().setMarkerSize(8d);

		// custom disabling
		plotConfig.getTypeSpecificConfiguration().setValue("hidden-flag-export-disabled", true);

		// The single plot configuration replaces any plot list held by the empty configuration.
		chartConfig.setPlotConfigurations(Collections.singletonList(plotConfig));

		try {
			// The provider reads driftScatterData at each call instead of holding a copy, which
			// lets setDriftStatistics swap tables; the distributor passed is whatever updateCharts
			// has just stored.
			ChartDisplayPanel chartDisplayPanel = new ChartDisplayPanel(new ChartConfigurationProvider() {

				@Override
				public ChartData getData() {
					return driftScatterData;
				}

				@Override
				public ChartConfiguration getConfiguration() {
					return chartConfig;
				}
			}, driftScatterDistributor, true);
			// A click on a point uses its series name as the factor to show on the right.
			chartDisplayPanel.getChartGUI().setChartEventCallbackHandler((chartIndex, seriesName, x, y, z, additionalProperties) -> {
				updateDistributionChart(seriesName);
			});
			return (chartDisplayPanel);
		} catch (Exception e) {
			LogService.getRoot().log(Level.WARNING, "Cannot create HTML5 charts: " + e.getMessage(), e);
		}

		return null;
	}

	/**
	 * Creates the drift bar chart
	 * 
	 * @return
	 */
	private ChartDisplayPanel createDriftBarChart() {

		// Same setup pattern as the scatter chart, but as a column chart with factors along the x
		// axis and drift fixed to 0–100 percent.
		final ChartConfiguration chartConfig = ChartConfigUtilities.INSTANCE.createEmptyChartConfiguration();

		chartConfig.getGeneralConfiguration().setZoomType(ZoomType.NONE);
		chartConfig.getTooltipConfiguration().setShared(true);
		chartConfig.getLegendConfiguration().setEnabled(false);

		chartConfig.getTooltipConfiguration().setValueSuffix("%");

		// x axis
		chartConfig.getXAxisConfiguration().setColumn("Factor");
		// Only the y axis gets a percent label format; the x axis shows the factor categories.
		chartConfig.getXAxisConfiguration().getStyleConfiguration().getTitleStyle().setBold(true);
		chartConfig.getYAxisConfigurations().get(0).getStyleConfiguration().getTitleStyle().setBold(true);
		chartConfig.getYAxisConfigurations().get(0).getStyleConfiguration().getLabelConfiguration().setFormat("{y}%");
		chartConfig.getYAxisConfigurations().get(0).setMinValue(0d);
		chartConfig.getYAxisConfigurations().get(0).setMaxValue(100d);

		// plots
		ChartPlotConfiguration plotConfig = new ChartPlotConfigurationObject();
		plotConfig.setColumns(Collections.singletonList("Drift"));
		plotConfig.setPlotType("column");
		// custom
		String colorString = "rgba(" + ChartTools.HIGHLIGHT_COLOR.getRed() + "," + ChartTools.HIGHLIGHT_COLOR.getGreen() + "," + ChartTools.HIGHLIGHT_COLOR.getBlue()
				+ ",0.8)";
		plotConfig.getStyleConfiguration().setColors(new String[] { colorString });

		// custom disabling
		plotConfig.getTypeSpecificConfiguration().setValue("hidden-flag-export-disabled", true);

		chartConfig.setPlotConfigurations(Collections.singletonList(plotConfig));

		try {
			ChartDisplayPanel chartDisplayPanel = new ChartDisplayPanel(new ChartConfigurationProvider() {

				@Override
				public ChartData getData() {
					return driftBarData;
				}

				@Override
				public ChartConfiguration getConfiguration() {
					return chartConfig;
				}
			}, driftBarDistributor, true);
			// For a column chart the clicked category arrives as x, and that value is the factor
			// name.
			chartDisplayPanel.getChartGUI().setChartEventCallbackHandler(new ChartEventCallbackHandler() {
				@Override
				public void pointClicked(int chartIndex, String seriesName, String x, String y, String z, Map<String, String> additionalProperties) {
					updateDistributionChart(x);
				}
			});
			return (chartDisplayPanel);
		} catch (Exception e) {
			LogService.getRoot().log(Level.WARNING, "Cannot create HTML5 charts: " + e.getMessage(), e);
		}

		return null;
	}

	/**
	 * Creates the numerical distribution chart
	 * 
	 * @return
	 */
	private ChartDisplayPanel createNumericalDistributionChart() {

		// Bell-curve chart over the two sample columns; the legend is shown to tell training and
		// scoring apart, and tooltips are turned off.
		final ChartConfiguration chartConfig = ChartConfigUtilities.INSTANCE.createEmptyChartConfiguration();

		chartConfig.getGeneralConfiguration().setZoomType(ZoomType.NONE);
		chartConfig.getTooltipConfiguration().setShared(true);
		chartConfig.getLegendConfiguration().setEnabled(true);
		chartConfig.getTooltipConfiguration().setEnabled(false);

		// x axis
		chartConfig.getXAxisConfiguration().getStyleConfiguration().getTitleStyle().setBold(true);
		chartConfig.getYAxisConfigurations().get(0).getStyleConfiguration().getTitleStyle().setBold(true);

		// plots
		ChartPlotConfiguration plotConfig = new ChartPlotConfigurationObject();
		// Two columns in one plot, coloured by the two entries of the colour array in the same
		// order: training dimmed, scoring light.
		plotConfig.setColumns(Arrays.asList("Training", "Scoring"));
		plotConfig.setPlotType("bellcurve");
		// custom
		String colorStringTraining = "rgba(" + ChartTools.NORMAL_DIMMED_COLOR.getRed() + "," + ChartTools.NORMAL_DIMMED_COLOR.getGreen() + ","
				+ ChartTools.NORMAL_DIMMED_COLOR.getBlue() + ",0.7)";
		String colorStringScoring = "rgba(" + ChartTools.NORMAL_LIGHT_COLOR.getRed() + "," + ChartTools.NORMAL_LIGHT_COLOR.getGreen() + ","
				+ ChartTools.NORMAL_LIGHT_COLOR.getBlue() + ",0.7)";
		plotConfig.getStyleConfiguration().setColors(new String[] { colorStringTraining, colorStringScoring });

		// custom disabling
		plotConfig.getTypeSpecificConfiguration().setValue("hidden-flag-export-disabled", true);

		chartConfig.setPlotConfigurations(Collections.singletonList(plotConfig));

		try {
			// The provider reads numericalDistributionData on each call; the worker in
			// updateDistributionChart replaces that field before firing this chart's distributor.
			return (new ChartDisplayPanel(new ChartConfigurationProvider() {

				@Override
				public ChartData getData() {
					return numericalDistributionData;
				}

				@Override
				public ChartConfiguration getConfiguration() {
					return chartConfig;
				}
			}, numericalDistributionDistributor, true));
		} catch (Exception e) {
			LogService.getRoot().log(Level.WARNING, "Cannot create HTML5 charts: " + e.getMessage(), e);
		}

		return null;
	}

	/**
	 * Creates the nominal distribution chart
	 * 
	 * @return
	 */
	private ChartDisplayPanel createNominalDistributionChart() {

		// Column chart of category shares, training against scoring, with percent labels and a
		// visible legend.
		final ChartConfiguration chartConfig = ChartConfigUtilities.INSTANCE.createEmptyChartConfiguration();

		chartConfig.getGeneralConfiguration().setZoomType(ZoomType.NONE);
		chartConfig.getTooltipConfiguration().setShared(true);
		chartConfig.getLegendConfiguration().setEnabled(true);

		chartConfig.getTooltipConfiguration().setValueSuffix("%");

		// x axis
		chartConfig.getXAxisConfiguration().setColumn("Values");
		// The bars show shares, so the y axis is formatted as percent but, unlike the drift
		// charts, has no fixed range.
		chartConfig.getXAxisConfiguration().getStyleConfiguration().getTitleStyle().setBold(true);
		chartConfig.getYAxisConfigurations().get(0).getStyleConfiguration().getTitleStyle().setBold(true);
		chartConfig.getYAxisConfigurations().get(0).getStyleConfiguration().getLabelConfiguration().setFormat("{y}%");

		// plots
		ChartPlotConfiguration plotConfig = new ChartPlotConfigurationObject();
		// Training and scoring appear as side-by-side columns per category value, in the same
		// colours as the numerical chart.
		plotConfig.setColumns(Arrays.asList("Training", "Scoring"));
		plotConfig.setPlotType("column");
		// custom
		String colorStringTraining = "rgba(" + ChartTools.NORMAL_DIMMED_COLOR.getRed() + "," + ChartTools.NORMAL_DIMMED_COLOR.getGreen() + ","
				+ ChartTools.NORMAL_DIMMED_COLOR.getBlue() + ",0.7)";
		String colorStringScoring = "rgba(" + ChartTools.NORMAL_LIGHT_COLOR.getRed() + "," + ChartTools.NORMAL_LIGHT_COLOR.getGreen() + ","
				+ ChartTools.NORMAL_LIGHT_COLOR.getBlue() + ",0.7)";
		plotConfig.getStyleConfiguration().setColors(new String[] { colorStringTraining, colorStringScoring });

		// custom disabling
		plotConfig.getTypeSpecificConfiguration().setValue("hidden-flag-export-disabled", true);

		chartConfig.setPlotConfigurations(Collections.singletonList(plotConfig));

		try {
			// Reads nominalDistributionData on each call, the field that a nominal click replaces.
			return (new ChartDisplayPanel(new ChartConfigurationProvider() {

				@Override
				public ChartData getData() {
					return nominalDistributionData;
				}

				@Override
				public ChartConfiguration getConfiguration() {
					return chartConfig;
				}
			}, nominalDistributionDistributor, true));
		} catch (Exception e) {
			LogService.getRoot().log(Level.WARNING, "Cannot create HTML5 charts: " + e.getMessage(), e);
		}

		return null;
	}

	/**
	 * Removes and disposes all chart panels.
	 */
	public void cleanUp() {

		// Components are removed from the holder panels before disposal, so those holders are
		// empty when updateCharts adds fresh panels.
		driftBarPanel.removeAll();
		driftScatterPanel.removeAll();
		nominalDistributionPanel.removeAll();
		numericalDistributionPanel.removeAll();

		// Each panel is disposed at most once, and the null assignment marks it gone; a chart that
		// failed to build was never stored, so it is skipped.
		if (driftBarChartDisplayPanel != null) {
			driftBarChartDisplayPanel.disposeChartPanel();
			driftBarChartDisplayPanel = null;
		}
		if (driftScatterChartDisplayPanel != null) {
			driftScatterChartDisplayPanel.disposeChartPanel();
			driftScatterChartDisplayPanel = null;
		}
		if (nominalDistributionChartDisplayPanel != null) {
			nominalDistributionChartDisplayPanel.disposeChartPanel();
			nominalDistributionChartDisplayPanel = null;
		}
		if (numericalDistributionChartDisplayPanel != null) {
			numericalDistributionChartDisplayPanel.disposeChartPanel();
			numericalDistributionChartDisplayPanel = null;
		}
	}
}
