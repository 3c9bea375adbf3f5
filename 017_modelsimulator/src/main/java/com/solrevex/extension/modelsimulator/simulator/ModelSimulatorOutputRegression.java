/*
 * Builds a Swing panel that shows a regression model's output: a large prediction display, a
 * histogram of the model's predictions on test data with a movable marker, a local explanation
 * chart, an accuracy panel and a generated HTML narrative, all stacked in a GridBagLayout inside a
 * scroll pane. Construction lays everything out once, and one GridBagConstraints object is passed
 * through the add methods in a fixed order, each step setting weightx and gridwidth so panels pair
 * up into rows. updateInputSettings applies the model on a background worker and, on the event
 * thread, pushes the predicted value, the clamped marker, the explanation bars and the narrative
 * into the components built at construction. The error label at the top is shared: a test-data
 * failure found at construction is kept in a field and shown again after each successful
 * prediction.
 */
package com.solrevex.extension.modelsimulator.simulator;

import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.tools.KeyAndValue;
import com.solrevex.extension.modelsimulator.ui.ChartHeaderPanel;
import com.solrevex.gui.tools.ExtendedHTMLEditorKit;
import com.solrevex.gui.tools.ExtendedJScrollPane;
import com.solrevex.gui.tools.MultiSwingWorker;
import com.solrevex.operator.Model;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.preprocessing.MaterializeDataInMemory;
import com.solrevex.tools.LogService;
import com.solrevex.tools.Tools;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.text.html.HTMLDocument;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.data.Range;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.statistics.HistogramDataset;
import org.jfree.ui.Layer;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.TextAnchor;

/**
 * The part of the simulation that shows the results of the model.
 */
public class ModelSimulatorOutputRegression extends JPanel implements ModelSimulatorOutput {

	private static final long serialVersionUID = -279502764926113085L;
	/**
	 * Computed once and placed into the HTML font tag of every section header.
	 */
	private static final String HEADER_COLOR_HEX = ChartTools.toHex(ChartTools.NEUTRAL2_COLOR);

	/**
	 * Created by addPredictionLabel and refreshed with each new predicted value in the worker's
	 * done().
	 */
	private PredictionPanelRegression predictionPanelRegression;

	/**
	 * Stays null when there is no test data or applying the model to it failed; done() checks this
	 * before touching the marker.
	 */
	private ChartPanel testDataPredictionsDistributionChartPanel;
	/**
	 * Created together with the histogram; done() moves it, recolors it and relabels it for each
	 * prediction.
	 */
	private ValueMarker testDataPredictionsDistributionMarker;
	/**
	 * Holds the midpoint of the histogram's auto domain range rather than a computed median, e.g.
	 * a range of 10 to 30 gives 20; done() compares predictions against it to choose the label
	 * side.
	 */
	private double testDataPredictionsMedian;

	/**
	 * Built from the chosen statistics; the background worker uses it both to compute sorted
	 * weights and to turn them into bar data.
	 */
	private LocalExplanationChart localExplanationChart;

	private JLabel errorHeader;
	/**
	 * Set only when applying the model to the test data throws, and stays null otherwise; done()
	 * reapplies it so a successful prediction does not hide that earlier failure.
	 */
	private String testDataErrorMessage;
	/**
	 * Also read by generateNarrative for RMSE and relative error, so it is created even when it is
	 * not added to the layout.
	 */
	private PerformancePanel performancePanel;
	private JEditorPane narrativeOutputPane;

	/**
	 * Kept so done() can scroll back to the top-left after each update.
	 */
	private JScrollPane outputScrollPane;

	/**
	 * Creates a new panel for model output/prediction.
	 * 
	 * @param predictionModel
	 * @param statistics
	 * @param predictionStatistics
	 * @param testData
	 * @param showTestDataResults
	 * @param showPanelHeaders
	 * @param showInterpretation
	 */
	ModelSimulatorOutputRegression(Model predictionModel, PreparationStatistics statistics,
			PreparationStatistics predictionStatistics, ExampleSet testData, boolean showTestDataResults, boolean showPanelHeaders,
			boolean showInterpretation) {
		// set up GUI
		initGUI(predictionModel, statistics, predictionStatistics, testData, showTestDataResults, showPanelHeaders, showInterpretation);
	}

	/**
	 * Initializes the GUI elements. Called by constructor.
	 * 
	 * @param testData
	 * @param showTestDataResults
	 */
	private void initGUI(Model predictionModel, PreparationStatistics statistics, PreparationStatistics predictionStatistics,
			ExampleSet testData, boolean showTestDataResults, boolean showPanelHeaders, boolean showInterpretation) {

		// The optional header goes NORTH and the scroll pane CENTER.
		this.setLayout(new BorderLayout());
		this.setBackground(Color.WHITE);

		// header
		String neutralColorHex = ChartTools.toHex(ChartTools.NEUTRAL_COLOR);
		JLabel outputHeader = new JLabel("<html><h1><font color='" + neutralColorHex + "'>Prediction</font></h1></html>");
		outputHeader.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// add header if needed
		if (showPanelHeaders) {
			this.add(outputHeader, BorderLayout.NORTH);
		}

		// add output grid
		JPanel scrollableOutputPanel = new JPanel();
		// The same constraints object is mutated by every add method, so the call order below
		// determines each cell's insets, weight and row end.
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		// With weighty at zero, rows keep their preferred height and only the trailing glue takes
		// the extra vertical space.
		c.weighty = 0.0D;
		c.anchor = GridBagConstraints.NORTHWEST;
		scrollableOutputPanel.setLayout(layout);
		scrollableOutputPanel.setBackground(Color.WHITE);

		// Runs first because the chart step may call setErrorMessage, which needs errorHeader to
		// exist; it also sets zero insets, which the next line resets to 10 pixels for every later
		// cell.
		addErrorLabel(scrollableOutputPanel, c);
		c.insets = new Insets(10, 10, 10, 10);

		// When test results are shown, the prediction (0.7, RELATIVE) shares a row with the
		// distribution (0.3, REMAINDER), and likewise the explanation with accuracy; otherwise
		// each left panel fills its row and the right panel is not added.
		addPredictionLabel(showTestDataResults, scrollableOutputPanel, c);

		addConfidenceDistributionChart(predictionModel, testData, showTestDataResults, scrollableOutputPanel, c);

		// Prefers the prediction-data statistics and falls back to the preparation statistics when
		// none were given.
		if (predictionStatistics != null) {
			addLocalExplanationChart(predictionModel, predictionStatistics, showTestDataResults, scrollableOutputPanel, c);
		} else {
			addLocalExplanationChart(predictionModel, statistics, showTestDataResults, scrollableOutputPanel, c);
		}

		addAccuracyOverview(predictionModel, testData, showTestDataResults, scrollableOutputPanel, c);

		addInterpretationText(showInterpretation, scrollableOutputPanel, c);

		// Final glue with weightx and weighty of 1 absorbs leftover space so the content stays
		// pinned to the top-left.
		c.weightx = 1.0D;
		c.weighty = 1.0D;
		c.gridwidth = GridBagConstraints.REMAINDER;
		scrollableOutputPanel.add(Box.createVerticalGlue(), c);

		// put everything in scrollpane
		outputScrollPane = new ExtendedJScrollPane(scrollableOutputPanel);
		// Without panel headers the scroll pane loses its border as well.
		if (!showPanelHeaders) {
			outputScrollPane.setBorder(null);
		}
		this.add(outputScrollPane, BorderLayout.CENTER);

	}

	/**
	 * Creates the big prediction panel that done() later updates, and places it as the first cell
	 * of its row.
	 */
	private void addPredictionLabel(boolean showTestDataResults, JPanel scrollableOutputPanel, GridBagConstraints c) {

		// create big prediction label
		predictionPanelRegression = new PredictionPanelRegression();
		predictionPanelRegression.setPreferredSize(new Dimension(500, 210));
		predictionPanelRegression.setBorder(BorderFactory.createEmptyBorder(0, 0, 30, 30));
		if (showTestDataResults) {
			c.weightx = 0.7D;
			// RELATIVE makes this the next-to-last cell, so the distribution chart that follows
			// ends the row.
			c.gridwidth = GridBagConstraints.RELATIVE;
		} else {
			c.weightx = 1.0D;
			c.gridwidth = GridBagConstraints.REMAINDER;
		}
		String predictionHeaderString = "<font color='" + HEADER_COLOR_HEX + "'>Prediction</font>";
		ChartHeaderPanel regressionPredictionHeaderPanel = new ChartHeaderPanel(predictionHeaderString, predictionPanelRegression);

		// add prediction to scrollable output panel
		scrollableOutputPanel.add(regressionPredictionHeaderPanel, c);

	}

	/**
	 * Applies the model to the test data and, on success, builds a bar histogram of the predicted
	 * labels with a marker; on a missing or failed apply it builds a warning text instead. Either
	 * way the result is only placed in the grid when test results are shown.
	 */
	private void addConfidenceDistributionChart(Model predictionModel, ExampleSet testData, boolean showTestDataResults,
			JPanel scrollableOutputPanel, GridBagConstraints c) {
		// create distribution of predictions on test data
		ExampleSet testDataPredictionsExampleSet = null;

		if (testData != null) {
			// The model is applied to the materialized example set returned here, not to testData
			// itself.
			ExampleSet clonedTestData = MaterializeDataInMemory.materializeExampleSet(testData);
			try {
				testDataPredictionsExampleSet = predictionModel.apply(clonedTestData);
			} catch (OperatorException e) {
				// Stored in a field as well as shown, because done() later resets the error label
				// to this message.
				testDataErrorMessage = "Problem while creating predictions for test data: " + e.getMessage();
				setErrorMessage(testDataErrorMessage);
			}
		}

		// Null both when no test data was given and when the apply threw, and both cases lead to
		// the warning branch.
		if (testDataPredictionsExampleSet != null) {

			// Bins come from the predicted label column of the scored test data.
			HistogramDataset predictionDistributionChartData = ChartTools.createHistogramDataset(testDataPredictionsExampleSet,
					testDataPredictionsExampleSet.getAttributes().getPredictedLabel());
			JFreeChart testDataPredictionsDistributionChart = ChartFactory.createHistogram(null, // chart title
					null, // domain axis label
					null, // range axis label
					predictionDistributionChartData, PlotOrientation.VERTICAL, // orientation
					false, // include legend
					false, // tooltips
					false // urls
			);
			ChartTools.setDefaultChartFonts(testDataPredictionsDistributionChart);
			// Chart and plot backgrounds are made transparent so the white chart panel shows
			// through; gridlines, outline and zero baselines are hidden.
			testDataPredictionsDistributionChart.setBackgroundPaint(null);
			testDataPredictionsDistributionChart.setBackgroundImageAlpha(0.0f);

			XYPlot testDataPredictionsDistributionPlot = (XYPlot) testDataPredictionsDistributionChart.getPlot();
			testDataPredictionsDistributionPlot.setRangeGridlinesVisible(false);
			testDataPredictionsDistributionPlot.setDomainGridlinesVisible(false);
			testDataPredictionsDistributionPlot.setOutlineVisible(false);
			testDataPredictionsDistributionPlot.setRangeZeroBaselineVisible(false);
			testDataPredictionsDistributionPlot.setDomainZeroBaselineVisible(false);
			testDataPredictionsDistributionPlot.setBackgroundPaint(ChartTools.COLOR_INVISIBLE);
			testDataPredictionsDistributionPlot.setBackgroundImageAlpha(0.0f);

			XYBarRenderer testDataPredictionsDistributionRenderer = (XYBarRenderer) testDataPredictionsDistributionPlot
					.getRenderer();
			// Series 0 gets the confidence color, drawn with flat bars, outlines and no shadow.
			testDataPredictionsDistributionRenderer.setSeriesPaint(0, ChartTools.CONFIDENCE_COLOR);
			testDataPredictionsDistributionRenderer.setBarPainter(new StandardXYBarPainter());
			testDataPredictionsDistributionRenderer.setDrawBarOutline(true);
			testDataPredictionsDistributionRenderer.setShadowVisible(false);

			// The marker starts at the midpoint of the auto-ranged domain axis, e.g. a range of 0
			// to 100 puts it at 50 with the label "50".
			Range domainRange = testDataPredictionsDistributionPlot.getDomainAxis().getRange();
			testDataPredictionsMedian = domainRange.getCentralValue();
			testDataPredictionsDistributionMarker = new ValueMarker(testDataPredictionsMedian);
			testDataPredictionsDistributionMarker.setPaint(ChartTools.HIGHLIGHT_COLOR);
			testDataPredictionsDistributionMarker.setLabel(Tools.formatIntegerIfPossible(testDataPredictionsMedian));
			testDataPredictionsDistributionMarker.setStroke(new BasicStroke(2.0f));
			testDataPredictionsDistributionMarker.setLabelFont(ChartTools.CHART_FONT_BOLD);
			testDataPredictionsDistributionMarker.setLabelPaint(ChartTools.HIGHLIGHT_COLOR);
			testDataPredictionsDistributionMarker.setLabelTextAnchor(TextAnchor.CENTER_LEFT);
			// This anchor and offset pair is the same one done() uses for predictions below the
			// midpoint.
			testDataPredictionsDistributionMarker.setLabelOffset(new RectangleInsets(90.0D, -8.0D, 0.0D, 0.0D));

			// Placed on the foreground layer so the line is drawn over the bars.
			testDataPredictionsDistributionPlot.addDomainMarker(testDataPredictionsDistributionMarker, Layer.FOREGROUND);

			testDataPredictionsDistributionChartPanel = ChartTools.createChartPanel(testDataPredictionsDistributionChart,
					Color.WHITE);
			testDataPredictionsDistributionChartPanel.setPreferredSize(new Dimension(250, 210));
			testDataPredictionsDistributionChartPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 30, 0));

			String distributionHeaderString = "<font color='" + HEADER_COLOR_HEX + "'>Distribution of Predictions</font>";
			ChartHeaderPanel testDataPredictionsDistributionHeaderPanel = new ChartHeaderPanel(distributionHeaderString,
					testDataPredictionsDistributionChartPanel);
			// The chart is built and the fields set even when it is not added, so done() still
			// updates the marker on an undisplayed panel.
			if (showTestDataResults) {
				c.weightx = 0.3D;
				c.gridwidth = GridBagConstraints.REMAINDER;
				scrollableOutputPanel.add(testDataPredictionsDistributionHeaderPanel, c);
			}
		} else {
			// Uses the same preferred size and border as the chart so the row layout stays the
			// same without test data.
			JEditorPane noTestDataWarning = ChartTools
					.createWarningText(this, "<html>You need to provide a test data set to see a distribution of predictions.</html>");
			noTestDataWarning.setPreferredSize(new Dimension(250, 210));
			noTestDataWarning.setBorder(BorderFactory.createEmptyBorder(0, 0, 30, 0));
			
			String distributionHeaderString = "<font color='" + HEADER_COLOR_HEX + "'>Distribution of Predictions</font>";
			ChartHeaderPanel noTestDataHeaderPanel = new ChartHeaderPanel(distributionHeaderString, noTestDataWarning);
			if (showTestDataResults) {
				c.weightx = 0.3D;
				c.gridwidth = GridBagConstraints.REMAINDER;
				scrollableOutputPanel.add(noTestDataHeaderPanel, c);
			}
		}
	}

	/**
	 * Builds the explanation chart with its legend stacked vertically under one header, taking the
	 * left cell of a row exactly as the prediction panel does.
	 */
	private void addLocalExplanationChart(Model predictionModel, PreparationStatistics statistics, boolean showTestDataResults,
			JPanel scrollableOutputPanel, GridBagConstraints c) {

		// create overall chart container
		if (showTestDataResults) {
			c.weightx = 0.7D;
			c.gridwidth = GridBagConstraints.RELATIVE;
		} else {
			c.weightx = 1.0D;
			c.gridwidth = GridBagConstraints.REMAINDER;
		}
		JPanel localExplanationChartPanel = new JPanel();
		localExplanationChartPanel.setBackground(Color.WHITE);
		localExplanationChartPanel.setLayout(new BoxLayout(localExplanationChartPanel, BoxLayout.Y_AXIS));

		// Chart first, legend below, and glue after them keeps both at the top of the
		// 290-pixel-high box.
		localExplanationChart = new LocalExplanationChart(predictionModel, statistics);
		localExplanationChartPanel.add(localExplanationChart);
		LocalExplanationChartLegend localExplanationChartLegend = new LocalExplanationChartLegend();
		localExplanationChartPanel.add(localExplanationChartLegend);

		localExplanationChartPanel.add(Box.createVerticalGlue());
		localExplanationChartPanel.setPreferredSize(new Dimension(500, 290));
		localExplanationChartPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 30, 30));
		String localExplanationHeaderString = "<font color='" + HEADER_COLOR_HEX + "'>Important Factors for Prediction</font>";
		ChartHeaderPanel localExplanationHeaderPanel = new ChartHeaderPanel(localExplanationHeaderString,
				localExplanationChartPanel);

		// add to scrollable output panel
		scrollableOutputPanel.add(localExplanationHeaderPanel, c);

	}

	/**
	 * Creates the performance panel from the test data and model, placed as the row-ending right
	 * cell only when test results are shown.
	 */
	private void addAccuracyOverview(Model predictionModel, ExampleSet testData, boolean showTestDataResults,
			JPanel scrollableOutputPanel, GridBagConstraints c) {
		// create accuracy overview
		performancePanel = new PerformancePanel(testData, predictionModel);
		performancePanel.setPreferredSize(new Dimension(250, 290));
		performancePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 30, 0));
		String accuracyHeaderString = "<font color='" + HEADER_COLOR_HEX + "'>Accuracy</font>";
		ChartHeaderPanel performanceHeaderPanel = new ChartHeaderPanel(accuracyHeaderString, performancePanel);
		if (showTestDataResults) {
			c.weightx = 0.3D;
			c.gridwidth = GridBagConstraints.REMAINDER;
			scrollableOutputPanel.add(performanceHeaderPanel, c);
		}
	}

	/**
	 * Creates the read-only HTML pane that done() fills with the narrative; it is built even when
	 * hidden because done() always writes to it.
	 */
	private void addInterpretationText(boolean showInterpretation, JPanel scrollableOutputPanel, GridBagConstraints c) {

		// add interpretation text output
		String initialText = "<html>Empty Text</html>";
		// The placeholder text is replaced on the first successful prediction.
		narrativeOutputPane = new JEditorPane(new ExtendedHTMLEditorKit().getContentType(), initialText);
		narrativeOutputPane.setText(initialText);
		narrativeOutputPane.setEditable(false);
		// Takes the panel's white background so the text blends in.
		narrativeOutputPane.setBackground(this.getBackground());
		narrativeOutputPane.setContentType("text/html");
		narrativeOutputPane.setPreferredSize(new Dimension(600, 80));
		narrativeOutputPane.setBorder(null);

		// The CSS rule makes the HTML body use the chart font's family and point size, keeping the
		// narrative consistent with the charts.
		String bodyRule = "body { font-family: " + ChartTools.CHART_FONT.getFamily() + "; " + "font-size: "
				+ ChartTools.CHART_FONT.getSize() + "pt; }";
		((HTMLDocument) narrativeOutputPane.getDocument()).getStyleSheet().addRule(bodyRule);

		String interpretationHeaderString = "<font color='" + HEADER_COLOR_HEX + "'>Interpretation</font>";
		ChartHeaderPanel interpretationHeaderPanel = new ChartHeaderPanel(interpretationHeaderString, narrativeOutputPane);
		// Full width and row-ending, so the interpretation always sits on its own row.
		if (showInterpretation) {
			c.weightx = 1.0D;
			c.gridwidth = GridBagConstraints.REMAINDER;
			scrollableOutputPanel.add(interpretationHeaderPanel, c);
		}
	}

	/**
	 * Adds an error label on top of the output.
	 * 
	 * @param scrollableOutputPanel
	 * @param c
	 */
	private void addErrorLabel(JPanel scrollableOutputPanel, GridBagConstraints c) {
		// add error message label
		errorHeader = new JLabel();
		// Bold text in the warning color; the pink background is only turned on by
		// setErrorMessage.
		errorHeader.setForeground(ChartTools.WARNING_COLOR);
		errorHeader.setBackground(Color.WHITE);
		errorHeader.setFont(errorHeader.getFont().deriveFont(Font.BOLD));
		errorHeader.setText("");
		// One pixel high and empty, so it takes almost no space until an error is set.
		errorHeader.setSize(new Dimension(650, 1));
		errorHeader.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		// Zero insets and REMAINDER give it a full-width top row; initGUI restores 10-pixel insets
		// afterwards.
		c.insets = new Insets(0, 0, 0, 0);
		c.gridwidth = GridBagConstraints.REMAINDER;
		scrollableOutputPanel.add(errorHeader, c);
	}

	/**
	 * Updates the prediction and local explanation.
	 */
	@Override
	public void updateInputSettings(final ExampleSet predictionData, final ExampleSet testData, final Model predictionModel,
			boolean updateLocalExplanations) {

		// doInBackground runs the model off the event thread; done() runs on the event thread and
		// is the only place that touches the display components.
		MultiSwingWorker<PredictionResultsRegression, Void> modelApplicationWorker = new MultiSwingWorker<PredictionResultsRegression, Void>() {

			@Override
			protected PredictionResultsRegression doInBackground() {
				// get prediction and local explanation example set
				ExampleSet predictionResultData = null;
				try {
					// A failure here leaves predictionResultData null, and the worker then returns
					// null.
					predictionResultData = predictionModel.apply(predictionData);
				} catch (OperatorException e) {
					String errorMessage = "Problem while creating prediction for settings: " + e.getMessage();
					// Sent through invokeLater because this code runs on the worker thread, not
					// the event thread.
					SwingUtilities.invokeLater(() -> setErrorMessage(errorMessage));
				}
				// Only the first example's predicted label is read, so the prediction data is
				// expected to hold the current settings as row 0.
				if (predictionResultData != null) {

					// get predicted value
					double predictedValue = predictionResultData.getExample(0).getValue(
							predictionResultData.getAttributes().getPredictedLabel());

					// calculate weights for local explanation
					List<KeyAndValue> sortedWeights = new LinkedList<KeyAndValue>();
					// When explanations are not updated, the empty list still yields bar data and
					// produces a narrative without the top-factor sentence.
					if (updateLocalExplanations) {
						sortedWeights = localExplanationChart.calculateSortedLocalWeights(predictionResultData, null);
					}

					// create bars of local explanation
					CategoryDataset localExplanationsBarData = localExplanationChart.createLocalExplanationBarData(sortedWeights);

					// Bundles the value, the bar data and the sorted weights so done() can use
					// them on the event thread.
					PredictionResultsRegression result = new PredictionResultsRegression(predictedValue, localExplanationsBarData,
							sortedWeights);

					return result;

				} else {
					return null;
				}

			}

			@Override
			public void done() {

				// get calculated prediction results
				PredictionResultsRegression predictionResults = null;
				try {
					// get() rethrows any failure from doInBackground; both exception types are
					// logged and leave the result null.
					predictionResults = this.get();
				} catch (InterruptedException e) {
					// Restores the interrupt flag that catching InterruptedException cleared.
					Thread.currentThread().interrupt();
					LogService.getRoot().log(Level.SEVERE, "Cannot get the prediction data in model simulator.", e);
				} catch (ExecutionException e) {
					LogService.getRoot().log(Level.SEVERE, "Cannot get the prediction data in model simulator.", e);
				}
				// A null result, from a failed apply or an exception, keeps the previous display
				// and the error message already set.
				if (predictionResults == null) {
					return;
				}
				// a successful prediction leaves only the test data's error, if there is one
				setErrorMessage(testDataErrorMessage);
				// update prediction in big panel
				double predictedValue = predictionResults.getPredictedValue();
				predictionPanelRegression.updatePrediction(predictedValue);

				// update (clamped) marker in distribution chart
				if (testData != null && testDataPredictionsDistributionChartPanel != null) {
					// Clamps the marker to the visible axis and switches to the warning color when
					// clamped, e.g. with a range of 10 to 30 and a prediction of 42, the line sits
					// at 30 in warning color.
					Range domainRange = testDataPredictionsDistributionChartPanel.getChart().getXYPlot().getDomainAxis().getRange();
					if (predictedValue < domainRange.getLowerBound()) {
						testDataPredictionsDistributionMarker.setValue(domainRange.getLowerBound());
						testDataPredictionsDistributionMarker.setPaint(ChartTools.WARNING_COLOR);
						testDataPredictionsDistributionMarker.setLabelPaint(ChartTools.WARNING_COLOR);
					} else if (predictedValue > domainRange.getUpperBound()) {
						testDataPredictionsDistributionMarker.setValue(domainRange.getUpperBound());
						testDataPredictionsDistributionMarker.setPaint(ChartTools.WARNING_COLOR);
						testDataPredictionsDistributionMarker.setLabelPaint(ChartTools.WARNING_COLOR);
					} else {
						testDataPredictionsDistributionMarker.setValue(predictedValue);
						testDataPredictionsDistributionMarker.setPaint(ChartTools.HIGHLIGHT_COLOR);
						testDataPredictionsDistributionMarker.setLabelPaint(ChartTools.HIGHLIGHT_COLOR);
					}
					// The label always shows the real prediction, so the clamped example above
					// still reads "42".
					testDataPredictionsDistributionMarker.setLabel(Tools.formatIntegerIfPossible(predictedValue));
					// Below the midpoint the label is anchored CENTER_LEFT with a -8 horizontal
					// offset; otherwise it is anchored CENTER_RIGHT with +8.
					if (predictedValue < testDataPredictionsMedian) {
						testDataPredictionsDistributionMarker.setLabelTextAnchor(TextAnchor.CENTER_LEFT);
						testDataPredictionsDistributionMarker.setLabelOffset(new RectangleInsets(90.0D, -8.0D, 0.0D, 0.0D));

					} else {
						testDataPredictionsDistributionMarker.setLabelTextAnchor(TextAnchor.CENTER_RIGHT);
						testDataPredictionsDistributionMarker.setLabelOffset(new RectangleInsets(90.0D, 8.0D, 0.0D, 0.0D));
					}
					// The marker changes alone may not repaint the panel, so it is repainted
					// explicitly.
					testDataPredictionsDistributionChartPanel.repaint();
				}

				// update local explanation bars
				if (updateLocalExplanations) {
					// Bar data is swapped in only when it was computed for this update.
					localExplanationChart.updateLocalExplanationBarData(predictionResults.getLocalExplanationsBarData());
				}

				// update performance
				performancePanel.updatePredictionData(null);

				// update interpretation text
				String narrative = generateNarrative(predictedValue, predictionResults.getSortedLocalExplanationWeights());
				// The narrative reads the performance panel's values after the update on the
				// previous line.
				narrativeOutputPane.setText(narrative);

				// scroll upwards
				outputScrollPane.getVerticalScrollBar().setValue(0);
				outputScrollPane.getHorizontalScrollBar().setValue(0);
			}
		};
		// Each call starts a new worker; done() of each one writes into the same shared
		// components.
		modelApplicationWorker.execute();

	}

	/**
	 * Assembles one HTML paragraph: the highlighted prediction, an optional sentence about the
	 * first weight, and optional RMSE and relative error sentences.
	 */
	private String generateNarrative(double prediction, List<KeyAndValue> sortedWeights) {
		String highlightColorHex = ChartTools.toHex(ChartTools.HIGHLIGHT_COLOR);
		String predictionString = "<b><font color='" + highlightColorHex + "'>" + Tools.formatIntegerIfPossible(prediction)
				+ "</font></b>";

		StringBuilder result = new StringBuilder();
		result.append(
				"<html><p>Select your inputs on the left to see the model's reaction on the right.  " + "The prediction of the model is ")
				.append(predictionString).append(".  ");

		// check if there is a dominating key
		if (sortedWeights != null && sortedWeights.size() > 0) {
			// The first entry decides the sentence by its sign, e.g. a value of -0.4 gives "does
			// not support" while 0.0 or above names it as the biggest support.
			KeyAndValue topKV = sortedWeights.get(0);
			if (topKV.getValue() < 0) {
				result.append("The values of <b>").append(topKV.getKey()).append("</b> does not support this decision though.  ");
			} else {
				result.append("The biggest support for this decision is coming from <b>").append(topKV.getKey()).append("</b>.  ");
			}
		}

		// add performance information
		double rmse = performancePanel.getRMSE();
		if (!Double.isNaN(rmse)) {
			result.append("The Root Mean Squared Error (RMSE) of all predictions done by this model is ")
					.append(Tools.formatIntegerIfPossible(rmse)).append(".  ");
		}
		double relativeError = performancePanel.getRelativeError();
		if (!Double.isNaN(relativeError)) {
			result.append("And the relative error is about ").append(Tools.formatPercent(relativeError)).append(".  ");
		}

		// add ending
		result.append("</p></html>");

		return result.toString();
	}

	/**
	 * Sets the given message as error message onto the screen.
	 * 
	 * @param message
	 */
	private void setErrorMessage(String message) {
		// decide between setting a message or removing the error
		if ((message != null) && !message.isEmpty()) {
			// add error label
			errorHeader.setText(message);
			// Showing an error adds 10-pixel padding, a 20-pixel height and a pink background.
			errorHeader.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			errorHeader.setSize(new Dimension(650, 20));
			errorHeader.setBackground(new Color(255, 220, 220));
			// JLabel is not opaque by default, so the background color is only painted with this
			// set.
			errorHeader.setOpaque(true);
			this.repaint();
		} else {
			// remove error label
			errorHeader.setText("");
			// Null and empty messages both clear the label back to its 1-pixel, transparent state.
			errorHeader.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			errorHeader.setSize(new Dimension(650, 1));
			errorHeader.setBackground(this.getBackground());
			errorHeader.setOpaque(false);
			this.repaint();
		}
	}

}
