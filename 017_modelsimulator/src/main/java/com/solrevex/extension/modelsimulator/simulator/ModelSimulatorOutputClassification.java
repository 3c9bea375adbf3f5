/*
 * Builds the classification view of a model simulator as a scrollable Swing panel. It shows a bar
 * chart of class confidences, a histogram of test-data confidences with a marker, a
 * local-explanation chart with a legend, an accuracy panel and an HTML narrative. Construction
 * lays these out in one GridBagLayout and adds the test-data sections only when
 * showTestDataResults is set. calculateTestDataConfidences fills a field that the worker in
 * updateInputSettings reads later, so the histogram only gets data if that call ran before an
 * update. updateInputSettings applies the model off the event thread, bundles the results in
 * PredictionResultsClassification, and its done() pushes them into every chart, header and the
 * narrative. Error banners go through setErrorMessage, and the test-data error is restored after
 * each successful prediction.
 */
package com.solrevex.extension.modelsimulator.simulator;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.tools.KeyAndValue;
import com.solrevex.extension.modelsimulator.tools.StringTools;
import com.solrevex.extension.modelsimulator.ui.ChartHeaderPanel;
import com.solrevex.extension.modelsimulator.ui.ConfidencesTooltipGenerator;
import com.solrevex.extension.modelsimulator.ui.HighlightRenderer;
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
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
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
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.labels.ItemLabelAnchor;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.statistics.HistogramDataset;
import org.jfree.ui.Layer;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.TextAnchor;

/**
 * This class provides the output Visualization for Model Simulator.
 */
public class ModelSimulatorOutputClassification extends JPanel implements ModelSimulatorOutput {

	private static final long serialVersionUID = 4276041641766006317L;

	/**
	 * HTML color strings for the section headers: the neutral part of each header uses the first,
	 * and the predicted class name uses the second.
	 */
	private static final String HEADER_COLOR_HEX = ChartTools.toHex(ChartTools.NEUTRAL2_COLOR);
	private static final String CLASS_COLOR_HEX = ChartTools.toHex(ChartTools.HIGHLIGHT_COLOR);

	/**
	 * Serves two purposes: with this many classes or fewer the confidence bars are ordered by
	 * class name, and the same number is passed to createDoubleBarDataset as its limit.
	 */
	private static final int MAX_CONFIDENCES_COUNT = 10;

	private JFreeChart confidenceChart;
	private ChartPanel confidenceChartPanel;
	/**
	 * Created with the field so that addPredictionChart can configure it and done() can later move
	 * its highlighted column.
	 */
	private HighlightRenderer confidenceChartRenderer = new HighlightRenderer();
	/**
	 * Model output on the test data; null when there is no test data or applying the model failed,
	 * in which case done() leaves the histogram's dataset unchanged.
	 */
	private ExampleSet testDataConfidencesExampleSet;

	private ChartPanel confidenceDistributionChartPanel;
	/**
	 * Vertical line in the histogram that done() moves to the confidence of the current
	 * prediction.
	 */
	private ValueMarker confidenceDistributionMarker;

	private LocalExplanationChart localExplanationChart;
	private LocalExplanationChartLegend localExplanationChartLegend;
	private JLabel outputHeader;
	private JLabel errorHeader;
	/**
	 * Kept after calculateTestDataConfidences fails so that done() can re-show it after a
	 * successful prediction clears the banner.
	 */
	private String testDataErrorMessage;

	private PerformancePanel performancePanel;

	private JEditorPane narrativeOutputPane;
	private ChartHeaderPanel classConfidencesHeaderPanel;
	private ChartHeaderPanel confidenceDistributionHeaderPanel;
	private ChartHeaderPanel localExplanationChartHeaderPanel;

	/**
	 * Reset to the top-left corner at the end of every update in done().
	 */
	private JScrollPane outputScrollPane;

	/**
	 * This constructor creates the output GUI for Model Simulator for classification models.
	 * 
	 * @param predictionModel
	 *            prediction model
	 * @param statistics
	 *            prediction statistics for label
	 * @param predictionStatistics
	 *            if not null, these statistics are used for the detailed explanations. If null, the normal
	 *            statistics are used.
	 * @param labelName
	 *            name of label
	 * @param testData
	 *            test data
	 * @param showTestDataResults
	 *            if test data should be shown
	 * @param showPanelHeaders
	 *            if panel headers should be shown
	 * @param showInterpretation
	 *            if the interpretation text should be shown
	 */
	ModelSimulatorOutputClassification(Model predictionModel, PreparationStatistics statistics,
			PreparationStatistics predictionStatistics, String labelName, ExampleSet testData, boolean showTestDataResults,
			boolean showPanelHeaders, boolean showInterpretation) {
		// All construction happens in initGUI; nothing is computed until updateInputSettings runs.
		initGUI(predictionModel, statistics, predictionStatistics, labelName, testData, showTestDataResults, showPanelHeaders,
				showInterpretation);
	}

	/**
	 * One GridBagConstraints object is shared by every add* helper, and each helper mutates it, so
	 * the call order decides the rows: error label, then prediction chart plus distribution chart,
	 * then local explanation plus accuracy, then interpretation, then glue. Each helper sets its
	 * own weightx and gridwidth, while the insets carry over from earlier calls.
	 */
	private void initGUI(Model predictionModel, PreparationStatistics statistics, PreparationStatistics predictionStatistics,
			String labelName, ExampleSet testData, boolean showTestDataResults, boolean showPanelHeaders,
			boolean showInterpretation) {
		setLayout(new BorderLayout());
		setBackground(Color.WHITE);

		// Placeholder heading; done() replaces it with the predicted class.
		this.outputHeader = new JLabel("<html><h1>Predictions</h1></html>");
		this.outputHeader.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		if (showPanelHeaders) {
			add(outputHeader, BorderLayout.NORTH);
		}

		JPanel scrollableOutputPanel = new JPanel();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		// Rows keep their preferred height; the vertical glue added last takes all extra space.
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHWEST;
		scrollableOutputPanel.setLayout(layout);
		scrollableOutputPanel.setBackground(Color.WHITE);
		// addErrorLabel sets the insets to zero, so the padding for the chart sections has to be
		// set again after it.
		addErrorLabel(scrollableOutputPanel, c);

		c.insets = new Insets(10, 10, 10, 10);
		addPredictionChart(statistics, labelName, showTestDataResults, scrollableOutputPanel, c);
		addConfidenceDistributionChart(showTestDataResults, scrollableOutputPanel, c);

		// Explanations use the prediction-specific statistics when given and fall back to the
		// general statistics otherwise.
		if (predictionStatistics != null) {
			addLocalExplanationChart(predictionModel, predictionStatistics, showTestDataResults, scrollableOutputPanel, c);
		} else {
			addLocalExplanationChart(predictionModel, statistics, showTestDataResults, scrollableOutputPanel, c);
		}
		addAccuracyOverview(predictionModel, testData, showTestDataResults, scrollableOutputPanel, c);

		addInterpretationText(showInterpretation, scrollableOutputPanel, c);

		// A weighty of 1 on the trailing glue absorbs leftover height, which keeps the sections
		// packed at the top when the viewport is taller than the content.
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		scrollableOutputPanel.add(Box.createVerticalGlue(), c);

		this.outputScrollPane = new ExtendedJScrollPane(scrollableOutputPanel);
		// When panel headers are hidden, the scroll pane border is dropped as well.
		if (!showPanelHeaders) {
			this.outputScrollPane.setBorder(null);
		}
		add(this.outputScrollPane, BorderLayout.CENTER);
	}

	/**
	 * The label starts empty, zero-padded and transparent; setErrorMessage switches it between
	 * this state and the visible banner.
	 */
	private void addErrorLabel(JPanel scrollableOutputPanel, GridBagConstraints c) {
		this.errorHeader = new JLabel();
		this.errorHeader.setForeground(ChartTools.WARNING_COLOR);
		this.errorHeader.setBackground(Color.WHITE);
		this.errorHeader.setFont(this.errorHeader.getFont().deriveFont(Font.BOLD));
		this.errorHeader.setText("");
		this.errorHeader.setSize(new Dimension(650, 1));
		this.errorHeader.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		c.insets = new Insets(0, 0, 0, 0);
		// REMAINDER gives the error label a row of its own above the charts.
		c.gridwidth = GridBagConstraints.REMAINDER;
		scrollableOutputPanel.add(this.errorHeader, c);
	}

	private void addPredictionChart(PreparationStatistics statistics, String labelName, boolean showTestDataResults,
			JPanel scrollableOutputPanel, GridBagConstraints c) {
		// Starts with an empty dataset; done() swaps in the real confidence bars.
		this.confidenceChart = ChartFactory.createBarChart(null, null, null, new DefaultCategoryDataset(),
				PlotOrientation.VERTICAL, false, false, false);
		ChartTools.setDefaultChartFonts(confidenceChart);
		confidenceChart.setBackgroundPaint(null);
		confidenceChart.setBackgroundImageAlpha(0F);

		//if the label name is long or too many classes present, rotate the labels
		int totalNumberOfCharacters = 0;
		// Sums the lengths of all label values from the statistics. For example, 12 classes of 9
		// characters give 108, which is above 100, so the category labels are drawn at 45 degrees.
		Map<String, Integer> labelValueCounts = statistics.getNominalValueCountHandler().getValueCounts(labelName);
		for (String labelValue : labelValueCounts.keySet()) {
			totalNumberOfCharacters += labelValue.length();
		}
		if (totalNumberOfCharacters > 100) {
			CategoryAxis axis = confidenceChart.getCategoryPlot().getDomainAxis();
			axis.setCategoryLabelPositions(CategoryLabelPositions.UP_45);
		}

		CategoryPlot confidencePlot = confidenceChart.getCategoryPlot();
		confidencePlot.setRangeGridlinesVisible(false);
		confidencePlot.setDomainGridlinesVisible(false);
		confidencePlot.setOutlineVisible(false);
		confidencePlot.setRangeZeroBaselineVisible(false);
		confidencePlot.setDomainGridlinesVisible(false);
		confidencePlot.setBackgroundPaint(ChartTools.COLOR_INVISIBLE);
		confidencePlot.setBackgroundImageAlpha(0F);
		NumberAxis confidenceRangeAxis = (NumberAxis) confidencePlot.getRangeAxis();
		// Confidences are fixed to the 0..1 range with a tick every tenth, formatted as
		// percentages, so 0.3 shows as "30%".
		confidenceRangeAxis.setRange(0, 1);
		confidenceRangeAxis.setTickUnit(new NumberTickUnit(0.1, new DecimalFormat("##0%")));

		confidenceChartRenderer.setDrawBarOutline(true);
		confidenceChartRenderer.setShadowVisible(false);
		confidenceChartRenderer.setBarPainter(new StandardBarPainter());
		confidenceChartRenderer.setBaseToolTipGenerator(new ConfidencesTooltipGenerator());
		confidenceChartRenderer
				.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator("{2}", NumberFormat.getPercentInstance()));
		confidenceChartRenderer.setBaseItemLabelsVisible(true);
		ItemLabelPosition position = new ItemLabelPosition(ItemLabelAnchor.INSIDE12, TextAnchor.TOP_CENTER);
		confidenceChartRenderer.setBasePositiveItemLabelPosition(position);
		confidenceChartRenderer.setBaseItemLabelFont(ChartTools.CHART_FONT_BOLD);
		confidenceChartRenderer.setBaseItemLabelPaint(Color.WHITE);
		confidencePlot.setRenderer(confidenceChartRenderer);

		this.confidenceChartPanel = ChartTools.createChartPanel(this.confidenceChart, Color.WHITE, false, true);
		this.confidenceChartPanel.setPreferredSize(new Dimension(500, 210));
		this.confidenceChartPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 30, 30));
		// With test results, this chart takes 70% of the width and RELATIVE leaves the rest of the
		// row for the distribution chart; otherwise it fills the whole row.
		if (showTestDataResults) {
			c.weightx = 0.7;
			c.gridwidth = GridBagConstraints.RELATIVE;
		} else {
			c.weightx = 1.0;
			c.gridwidth = GridBagConstraints.REMAINDER;
		}
		this.classConfidencesHeaderPanel = new ChartHeaderPanel("Most Likely Class", this.confidenceChartPanel);
		scrollableOutputPanel.add(this.classConfidencesHeaderPanel, c);
	}

	/**
	 * The histogram, marker and header are always created because done() updates them
	 * unconditionally, but they are only added to the panel when test results are shown.
	 */
	private void addConfidenceDistributionChart(boolean showTestDataResults, JPanel scrollableOutputPanel,
			GridBagConstraints c) {
		// The initial HistogramDataset is empty; done() replaces it only when test-data
		// confidences exist.
		JFreeChart confidenceDistributionChart = ChartFactory.createHistogram(null, null, null, new HistogramDataset(),
				PlotOrientation.VERTICAL, false, false, false);
		ChartTools.setDefaultChartFonts(confidenceDistributionChart);
		confidenceDistributionChart.setBackgroundPaint(null);
		confidenceDistributionChart.setBackgroundImageAlpha(0F);

		XYPlot confidenceDistributionPlot = confidenceDistributionChart.getXYPlot();
		confidenceDistributionPlot.setRangeGridlinesVisible(false);
		confidenceDistributionPlot.setDomainGridlinesVisible(false);
		confidenceDistributionPlot.setOutlineVisible(false);
		confidenceDistributionPlot.setRangeZeroBaselineVisible(false);
		confidenceDistributionPlot.setDomainZeroBaselineVisible(false);
		confidenceDistributionPlot.setBackgroundPaint(ChartTools.COLOR_INVISIBLE);
		confidenceDistributionPlot.setBackgroundImageAlpha(0F);
		NumberAxis confidenceDomainAxis = (NumberAxis) confidenceDistributionPlot.getDomainAxis();
		// The domain extends 5% past each end so that bars and the marker at exactly 0 or 1 stay
		// inside the plot.
		confidenceDomainAxis.setRange(-0.05, 1.05);
		confidenceDomainAxis.setTickUnit(new NumberTickUnit(0.1, new DecimalFormat("##0%")));

		XYBarRenderer confidenceDistributionRenderer = (XYBarRenderer) confidenceDistributionPlot.getRenderer();
		confidenceDistributionRenderer.setSeriesPaint(0, ChartTools.CONFIDENCE_COLOR);
		confidenceDistributionRenderer.setBarPainter(new StandardXYBarPainter());
		confidenceDistributionRenderer.setDrawBarOutline(true);
		confidenceDistributionRenderer.setShadowVisible(false);

		// Initial marker position before any prediction; done() moves it and replaces the label
		// with a percentage.
		double value = 0.5;
		this.confidenceDistributionMarker = new ValueMarker(value);
		this.confidenceDistributionMarker.setPaint(ChartTools.HIGHLIGHT_COLOR);
		this.confidenceDistributionMarker.setLabel(Tools.formatIntegerIfPossible(value));
		this.confidenceDistributionMarker.setStroke(new BasicStroke(2.0f));
		this.confidenceDistributionMarker.setLabelFont(ChartTools.CHART_FONT_BOLD);
		this.confidenceDistributionMarker.setLabelPaint(ChartTools.HIGHLIGHT_COLOR);
		this.confidenceDistributionMarker.setLabelTextAnchor(TextAnchor.CENTER_LEFT);
		// This anchor and offset pair is the one done() uses for confidences below 0.5; higher
		// values get the mirrored settings.
		this.confidenceDistributionMarker.setLabelOffset(new RectangleInsets(90, -8, 0, 0));

		confidenceDistributionPlot.addDomainMarker(this.confidenceDistributionMarker, Layer.FOREGROUND);

		this.confidenceDistributionChartPanel = ChartTools.createChartPanel(confidenceDistributionChart, Color.WHITE);
		this.confidenceDistributionChartPanel.setPreferredSize(new Dimension(250, 210));
		this.confidenceDistributionChartPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 30, 0));
		this.confidenceDistributionHeaderPanel = new ChartHeaderPanel("Confidence Distribution",
				this.confidenceDistributionChartPanel);
		// Completes the row started by the prediction chart with the remaining 30% of the width.
		if (showTestDataResults) {
			c.weightx = 0.3;
			c.gridwidth = GridBagConstraints.REMAINDER;
			scrollableOutputPanel.add(this.confidenceDistributionHeaderPanel, c);
		}
	}

	/**
	 * Clears the stored result first, so a null testData or a failed apply leaves the histogram
	 * without new data. The model is applied to the result of materializeExampleSet rather than to
	 * testData directly.
	 */
	void calculateTestDataConfidences(Model predictionModel, ExampleSet testData) {
		this.testDataConfidencesExampleSet = null;
		if (testData != null) {
			ExampleSet clonedTestData = MaterializeDataInMemory.materializeExampleSet(testData);
			try {
				this.testDataConfidencesExampleSet = predictionModel.apply(clonedTestData);
			} catch (OperatorException e) {
				// The message is kept in a field as well as shown, because every successful
				// prediction in done() resets the banner to this field's value.
				testDataErrorMessage = "Problem while creating predictions for test data: " + e.getMessage();
				// invokeLater puts the banner update on the Swing event thread.
				SwingUtilities.invokeLater(() -> setErrorMessage(testDataErrorMessage));
			}
		}
	}

	/**
	 * Uses the same 70/30 row split as the prediction chart, so the accuracy panel can complete
	 * the row when test results are shown.
	 */
	private void addLocalExplanationChart(Model predictionModel, PreparationStatistics statistics, boolean showTestDataResults,
			JPanel scrollableOutputPanel, GridBagConstraints c) {
		if (showTestDataResults) {
			c.weightx = 0.7;
			c.gridwidth = GridBagConstraints.RELATIVE;
		} else {
			c.weightx = 1.0;
			c.gridwidth = GridBagConstraints.REMAINDER;
		}
		//embed with a panel for the layout
		JPanel localExplanationChartPanel = new JPanel();
		localExplanationChartPanel.setBackground(Color.WHITE);
		localExplanationChartPanel.setLayout(new BoxLayout(localExplanationChartPanel, BoxLayout.Y_AXIS));
		// Besides being displayed, this chart computes the local weights and bar data inside the
		// worker of updateInputSettings.
		this.localExplanationChart = new LocalExplanationChart(predictionModel, statistics);
		localExplanationChartPanel.add(this.localExplanationChart);
		this.localExplanationChartLegend = new LocalExplanationChartLegend();
		localExplanationChartPanel.add(this.localExplanationChartLegend);
		localExplanationChartPanel.add(Box.createVerticalGlue());
		localExplanationChartPanel.setPreferredSize(new Dimension(500, 290));
		localExplanationChartPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 30, 30));

		this.localExplanationChartHeaderPanel = new ChartHeaderPanel("Important Factors for Decision",
				localExplanationChartPanel);
		scrollableOutputPanel.add(this.localExplanationChartHeaderPanel, c);
	}

	private void addAccuracyOverview(Model predictionModel, ExampleSet testData, boolean showTestDataResults,
			JPanel scrollableOutputPanel, GridBagConstraints c) {
		// Always created, because generateNarrative reads accuracy, recall and precision from it
		// and done() updates it, even when the panel itself is not shown.
		this.performancePanel = new PerformancePanel(testData, predictionModel);
		this.performancePanel.setPreferredSize(new Dimension(250, 290));
		this.performancePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 30, 0));

		String accuracyHeaderString = "<font color='" + HEADER_COLOR_HEX + "'>Accuracy</font>";
		ChartHeaderPanel performanceHeaderPanel = new ChartHeaderPanel(accuracyHeaderString, this.performancePanel);
		if (showTestDataResults) {
			c.weightx = 0.3;
			c.gridwidth = GridBagConstraints.REMAINDER;
			scrollableOutputPanel.add(performanceHeaderPanel, c);
		}
	}

	/**
	 * The pane is always created because done() writes the narrative into it; it is added to the
	 * layout only when showInterpretation is true.
	 */
	private void addInterpretationText(boolean showInterpretation, JPanel scrollableOutputPanel, GridBagConstraints c) {
		String initialText = "<html>Empty Text</html>";
		this.narrativeOutputPane = new JEditorPane(new ExtendedHTMLEditorKit().getContentType(), initialText);
		this.narrativeOutputPane.setText(initialText);
		this.narrativeOutputPane.setEditable(false);
		this.narrativeOutputPane.setBackground(getBackground());
		this.narrativeOutputPane.setContentType("text/html");
		this.narrativeOutputPane.setPreferredSize(new Dimension(600, 80));
		this.narrativeOutputPane.setBorder(null);

		// Makes the HTML body use the chart font family and point size, so the narrative matches
		// the chart text.
		String bodyRule = "body { font-family: " + ChartTools.CHART_FONT.getFamily() + "; " + "font-size: "
				+ ChartTools.CHART_FONT.getSize() + "pt; }";
		((HTMLDocument) this.narrativeOutputPane.getDocument()).getStyleSheet().addRule(bodyRule);

		String interpretationHeaderString = "<font color='" + HEADER_COLOR_HEX + "'>Interpretation</font>";
		ChartHeaderPanel interpretationHeaderPanel = new ChartHeaderPanel(interpretationHeaderString, this.narrativeOutputPane);

		if (showInterpretation) {
			c.weightx = 1.0;
			c.gridwidth = GridBagConstraints.REMAINDER;
			scrollableOutputPanel.add(interpretationHeaderPanel, c);
		}
	}

	/**
	 * This method updates the Model Simulator Ouput GUI according to the prediction.
	 */
	@Override
	public void updateInputSettings(ExampleSet predictionData, ExampleSet testData, Model predictionModel,
			boolean updateLocalExplanations) {
		// The background part applies the model and builds every dataset; done() then runs on the
		// event thread and only assigns the results to Swing components.
		MultiSwingWorker<PredictionResultsClassification, Void> modelApplicationWorker = new MultiSwingWorker<PredictionResultsClassification, Void>() {

			@Override
			protected PredictionResultsClassification doInBackground() {
				try {
					ExampleSet predictionResultData = null;
					try {
						// On failure the banner is requested and predictionResultData stays null,
						// which ends the background work below.
						predictionResultData = predictionModel.apply(predictionData);
					} catch (OperatorException e) {
						String errorMessage = "Problem while creating prediction for settings: " + e.getMessage();
						SwingUtilities.invokeLater(() -> setErrorMessage(errorMessage));
					}

					// A failed apply has already requested the error banner. Returning null here makes
					// done() skip all updates.
					if (predictionResultData == null) {
						return null;
					}
					// Only the first example of the result is read, so predictionData is expected
					// to hold the single row being simulated.
					String predictedClass = predictionResultData.getExample(0)
							.getValueAsString(predictionResultData.getAttributes().getPredictedLabel());
					// This confidence of the predicted class drives both the histogram marker and
					// the wording of the narrative.
					double confidenceForExplanation = predictionResultData.getExample(0).getConfidence(predictedClass);

					Attribute predictedLabel = predictionResultData.getAttributes().getPredictedLabel();
					List<KeyAndValue> confidenceValues = new LinkedList<>();
					// When sortByKey is true, KeyAndValue orders entries by class name and the
					// highest confidence has to be found by scanning. When it is false,
					// highlightColumn stays 0.
					boolean sortByKey = predictedLabel.getMapping().getValues().size() <= MAX_CONFIDENCES_COUNT;
					for (String value : predictedLabel.getMapping().getValues()) {
						double confidence = predictionResultData.getExample(0).getConfidence(value);
						confidenceValues.add(new KeyAndValue(value, confidence, sortByKey, false));
					}
					Collections.sort(confidenceValues);
					int highlightColumn = 0;
					double highestValue = Double.NEGATIVE_INFINITY;
					// Example: classes "no" and "yes" with confidences 0.3 and 0.7 are sorted as
					// no, yes; the scan finds the higher value at index 1, so column 1 is
					// highlighted. On a tie the strict comparison keeps the first column.
					if (sortByKey) {
						// bars are in key order, so find the column with the highest confidence
						int columnCounter = 0;
						for (KeyAndValue kv : confidenceValues) {
							double currentValue = kv.getValue();
							if (currentValue > highestValue) {
								highlightColumn = columnCounter;
								highestValue = currentValue;
							}
							columnCounter++;
						}
					}
					CategoryDataset confidenceBarData = ChartTools.createDoubleBarDataset(confidenceValues,
							MAX_CONFIDENCES_COUNT);

					HistogramDataset confidenceChartData = null;
					if (ModelSimulatorOutputClassification.this.testDataConfidencesExampleSet != null) {
						// Builds the histogram from the test data's confidence column for the
						// predicted class, so the distribution shown always matches the class
						// named in the header.
						confidenceChartData = ChartTools.createHistogramDataset(
								ModelSimulatorOutputClassification.this.testDataConfidencesExampleSet,
								ModelSimulatorOutputClassification.this.testDataConfidencesExampleSet.getAttributes()
										.getConfidence(predictedClass));
					}

					// Stays empty when local explanations are not updated; the bar data below is
					// still built from it, and the narrative then has no factor sentence.
					List<KeyAndValue> sortedWeights = new LinkedList<>();
					if (updateLocalExplanations) {
						sortedWeights = ModelSimulatorOutputClassification.this.localExplanationChart
								.calculateSortedLocalWeights(predictionResultData, predictedClass);
					}
					CategoryDataset localExplanationsBarData = ModelSimulatorOutputClassification.this.localExplanationChart
							.createLocalExplanationBarData(sortedWeights);

					return new PredictionResultsClassification(predictedClass, confidenceForExplanation, confidenceBarData,
							highlightColumn, confidenceChartData, localExplanationsBarData, sortedWeights);
				} catch (Throwable e) {
					LogService.getRoot().log(Level.WARNING, "Error for model application in simulator: " + e.getMessage(), e);
				}
				return null;
			}

			@Override
			public void done() {
				PredictionResultsClassification predictionResults = null;
				try {
					predictionResults = get();
				} catch (InterruptedException e) {
					// Restores the interrupt flag after catching InterruptedException before
					// logging.
					Thread.currentThread().interrupt();
					LogService.getRoot().log(Level.SEVERE, "Cannot get the prediction data in model simulator.", e);
				} catch (ExecutionException e) {
					LogService.getRoot().log(Level.SEVERE, "Cannot get the prediction data in model simulator.", e);
				}

				if (predictionResults == null) {
					return;
				}
				// A successful prediction leaves only the test data's error, if there is one.
				setErrorMessage(testDataErrorMessage);
				String predictedClass = predictionResults.getPredictedClass();
				double confidenceForExplanation = predictionResults.getPredictedConfidence();

				ModelSimulatorOutputClassification.this.outputHeader
						.setText("<html><h1><font color='" + ChartTools.NEUTRAL_COLOR_HEX + "'>Prediction: </font>"
								+ "<font color='" + ChartTools.HIGHLIGHT_COLOR_HEX + "'>" + predictedClass
								+ "</font></h1></html>");

				// update confidence bars
				ModelSimulatorOutputClassification.this.confidenceChart.getCategoryPlot()
						.setDataset(predictionResults.getConfidenceBarData());
				ModelSimulatorOutputClassification.this.confidenceChartRenderer
						.setHighlightColumn(predictionResults.getHighlightColumn());
				ModelSimulatorOutputClassification.this.confidenceChartPanel.repaint();

				// update confidence chart
				if (ModelSimulatorOutputClassification.this.testDataConfidencesExampleSet != null) {
					ModelSimulatorOutputClassification.this.confidenceDistributionChartPanel.getChart().getXYPlot()
							.setDataset(predictionResults.getConfidenceChartData());
				}
				ModelSimulatorOutputClassification.this.confidenceDistributionMarker.setValue(confidenceForExplanation);
				ModelSimulatorOutputClassification.this.confidenceDistributionMarker
						.setLabel(Tools.formatPercent(confidenceForExplanation));
				// For example, a confidence of 0.73 anchors the label CENTER_RIGHT with an offset
				// of 8, while 0.3 anchors it CENTER_LEFT with an offset of -8.
				if (confidenceForExplanation < 0.5) {
					ModelSimulatorOutputClassification.this.confidenceDistributionMarker.setLabelTextAnchor(TextAnchor.CENTER_LEFT);
					ModelSimulatorOutputClassification.this.confidenceDistributionMarker.setLabelOffset(new RectangleInsets(
							90, -8, 0, 0));
				} else {
					ModelSimulatorOutputClassification.this.confidenceDistributionMarker
							.setLabelTextAnchor(TextAnchor.CENTER_RIGHT);
					ModelSimulatorOutputClassification.this.confidenceDistributionMarker.setLabelOffset(new RectangleInsets(
							90, 8, 0, 0));
				}
				ModelSimulatorOutputClassification.this.confidenceDistributionChartPanel.repaint();

				//update local explanations chart
				if (updateLocalExplanations) {
					ModelSimulatorOutputClassification.this.localExplanationChart
							.updateLocalExplanationBarData(predictionResults.getLocalExplanationsBarData());
					ModelSimulatorOutputClassification.this.localExplanationChartLegend.setClassToExplain(predictedClass);
				}

				// update performance overview
				ModelSimulatorOutputClassification.this.performancePanel.updatePredictionData(predictedClass);

				// update Narrative
				String narrative = generateNarrative(predictedClass, confidenceForExplanation,
						predictionResults.getSortedLocalExplanationWeights());
				ModelSimulatorOutputClassification.this.narrativeOutputPane.setText(narrative);

				// update section headers
				String predictedClassHtml = StringTools.fontFix(predictedClass);
				String classHeaderString = "<font color='" + HEADER_COLOR_HEX + "'>Most Likely: </font><font color='"
						+ CLASS_COLOR_HEX + "'>" + predictedClassHtml + "</font>";
				ModelSimulatorOutputClassification.this.classConfidencesHeaderPanel.setHeaderText(classHeaderString);

				String confidencesHeaderString;
				// The testData parameter, not the stored confidences, decides whether the header
				// says "Confidence Distribution for" or "Confidence for".
				if (testData != null) {
					confidencesHeaderString = "<font color='" + HEADER_COLOR_HEX
							+ "'>Confidence Distribution for </font><font color='" + CLASS_COLOR_HEX + "'>" + predictedClassHtml
							+ "</font>";
					ModelSimulatorOutputClassification.this.confidenceDistributionHeaderPanel
							.setHeaderText(confidencesHeaderString);
				} else {
					confidencesHeaderString = "<font color='" + HEADER_COLOR_HEX + "'>Confidence for </font><font color='"
							+ CLASS_COLOR_HEX + "'>" + predictedClassHtml + "</font>";
					ModelSimulatorOutputClassification.this.confidenceDistributionHeaderPanel
							.setHeaderText(confidencesHeaderString);
				}

				String localExplanationHeaderString = "<font color='" + HEADER_COLOR_HEX
						+ "'>Important Factors for </font><font color='" + CLASS_COLOR_HEX + "'>" + predictedClassHtml
						+ "</font>";
				ModelSimulatorOutputClassification.this.localExplanationChartHeaderPanel
						.setHeaderText(localExplanationHeaderString);

				// move scrollbar to top
				ModelSimulatorOutputClassification.this.outputScrollPane.getVerticalScrollBar().setValue(0);
				ModelSimulatorOutputClassification.this.outputScrollPane.getHorizontalScrollBar().setValue(0);
			}

		}; // end of SwingWorker

		// Each call starts a separate worker.
		modelApplicationWorker.execute();
	}

	/**
	 * Picks one of four tiers by strictly-greater thresholds. For example, exactly 0.8 falls into
	 * the "not very confident" tier and exactly 0.5 into the "coin toss" tier. The tier sentences
	 * are followed by accuracy, recall and precision sentences from the performance panel.
	 */
	private String generateNarrative(String classToExplain, double confidence, List<KeyAndValue> sortedWeights) {
		String highlightColorHex = ChartTools.toHex(ChartTools.HIGHLIGHT_COLOR);
		String confidenceColorHex = ChartTools.toHex(ChartTools.HIGHLIGHT_COLOR);
		String classString = "<b><font color='" + highlightColorHex + "'>" + classToExplain + "</font></b>";
		String confidenceString = "<b><font color='" + confidenceColorHex + "'>" + Tools.formatPercent(confidence)
				+ "</font></b>";
		StringBuilder result = new StringBuilder();
		result.append("<html><p>Select your inputs on the left to see the model's reaction on the right.  ");
		if (confidence > 0.95) {
			result.append("The model is super-confident that the correct prediction is ").append(classString).append(".  ");
			result.append("The confidence for this decision is high with ").append(confidenceString).append(".  ");
			addExplanationText(sortedWeights, result);
		} else if (confidence > 0.8) {
			result.append("The model is pretty sure that this is a case of ").append(classString).append(".  ");
			result.append("The confidence for this decision is ").append(confidenceString).append(".  ");
			addExplanationText(sortedWeights, result);
		} else if (confidence > 0.5) {
			result.append("The outcome is most likely ").append(classString).append(", but the model is not very confident.  ");
			result.append("In fact, the confidence for this decision is only ").append(confidenceString).append(".  ");
			addExplanationText(sortedWeights, result);
		} else {
			result.append("Almost a coin toss but the model's prediction is ").append(classString).append(".  ");
			result.append("The confidence for this decision is very low with only ").append(confidenceString).append(".  ");
			// The lowest tier uses its own hedged wording instead of calling addExplanationText,
			// but the choice between the two messages is the same.
			if (sortedWeights != null && sortedWeights.size() > 0) {
				KeyAndValue topKV = sortedWeights.get(0);
				if (topKV.getValue() < 0) {
					result.append("Don't read too much into this, but it seems that the value of <b>").append(topKV.getKey())
							.append("</b> does not support this decision.  ");
				} else {
					result.append(
							"Don't read too much into this, but it seems that the biggest support for this decision is coming from <b>")
							.append(topKV.getKey()).append("</b>.  ");
				}
			}
		}

		// A NaN metric leaves out its sentence, so without test data the narrative ends after the
		// confidence text.
		double accuracy = this.performancePanel.getAccuracy();
		if (!Double.isNaN(accuracy)) {
			result.append("Please keep in mind that ").append(Tools.formatPercent(this.performancePanel.getAccuracy()))
					.append(" of all predictions done by this model are correct.  ");
		}
		double recall = this.performancePanel.getRecall(classToExplain);
		if (!Double.isNaN(recall)) {
			result.append("When the model says ").append(classString).append(", it covers ")
					.append(Tools.formatPercent(this.performancePanel.getRecall(classToExplain))).append(" of those cases.  ");
		}
		double precision = this.performancePanel.getPrecision(classToExplain);
		if (!Double.isNaN(precision)) {
			result.append("And it is correct with ")
					.append(Tools.formatPercent(this.performancePanel.getPrecision(classToExplain))).append(" of all predictions for class ")
					.append(classString).append(".  ");
		}
		result.append("</p></html>");
		return result.toString();
	}

	/**
	 * Only the first weight in the list is used: a negative value is described as opposing the
	 * decision, and zero or a positive value as its biggest support. A null or empty list adds
	 * nothing.
	 */
	private void addExplanationText(List<KeyAndValue> sortedWeights, StringBuilder result) {
		if (sortedWeights != null && sortedWeights.size() > 0) {
			KeyAndValue topKV = sortedWeights.get(0);
			if (topKV.getValue() < 0) {
				result.append("The value of <b>").append(topKV.getKey()).append("</b> does not support this decision though.  ");
			} else {
				result.append("The biggest support for this decision is coming from <b>").append(topKV.getKey())
						.append("</b>.  ");
			}
		}
	}

	/**
	 * A null or empty message collapses the label to a transparent 1-pixel strip; any other text
	 * turns it into an opaque, padded banner with a light red background. Callers reach it on the
	 * event thread, either through invokeLater or from done().
	 */
	private void setErrorMessage(String message) {
		if (message == null || message.length() == 0) {
			this.errorHeader.setText("");
			this.errorHeader.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			this.errorHeader.setSize(new Dimension(650, 1));
			this.errorHeader.setBackground(Color.WHITE);
			this.errorHeader.setOpaque(false);
			repaint();
		} else {
			this.errorHeader.setText(message);
			this.errorHeader.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			this.errorHeader.setSize(new Dimension(650, 20));
			this.errorHeader.setBackground(new Color(255, 220, 220));
			this.errorHeader.setOpaque(true);
			repaint();
		}
	}

}
