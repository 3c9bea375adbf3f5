package com.solrevex.extension.modelsimulator.simulator;

import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.explanation.ExplainPredictions;
import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.tools.KeyAndValue;
import com.solrevex.extension.modelsimulator.ui.PositiveNegativeRenderer;
import com.solrevex.operator.Model;
import com.solrevex.operator.OperatorException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * Panel showing the local explanation of a prediction as a bar chart.
 *
 *
 */
class LocalExplanationChart extends JPanel {

private static final long serialVersionUID = -956741022283577570L;
/**
 * Passed as the attribute limit when building the bar dataset.
 */
private static final int MAX_ATTRIBUTES = 7;
/**
 * Number of samples the explanation helper is configured to use for each explanation.
 */
private static final int SAMPLE_SIZE = 500;

/**
 * A bar chart that represents the local explanation
 */
private JFreeChart limeChart;
/**
 * A panel that contains the bar chart of the local explanation.
 */
private ChartPanel limeChartPanel;
/**
 * Helper object to calculate the local explanations
 */
private ExplainPredictions localExplanation;

/**
 * Creates the local explanation chart panel, ready to update the data for the explanation on user input or prediction
 * change.
 *
 * @param model                 with which the predictions are done
 * @param preparationStatistics that are used to create a useful explanation
 */
LocalExplanationChart(Model model, PreparationStatistics preparationStatistics) {
	setBackground(Color.WHITE);
	localExplanation = new ExplainPredictions(model, preparationStatistics);
	localExplanation.setSampleSize(SAMPLE_SIZE);
	setLayout(new BorderLayout());

	// create the chart
	limeChart = ChartFactory.createBarChart(null, null, null, new DefaultCategoryDataset(),
			PlotOrientation.HORIZONTAL, false, false, false);

	ChartTools.setDefaultChartFonts(limeChart);
	// Transparent chart background, so the panel's own background shows through.
	limeChart.setBackgroundPaint(null);
	limeChart.setBackgroundImageAlpha(0.0f);

	// configure the plot
	CategoryPlot plot = limeChart.getCategoryPlot();
	plot.setRangeGridlinesVisible(false);
	plot.setDomainGridlinesVisible(false);
	plot.setOutlineVisible(false);
	plot.setRangeZeroBaselineVisible(false);
	plot.setDomainGridlinesVisible(false);
	plot.setBackgroundPaint(ChartTools.COLOR_INVISIBLE);
	plot.setBackgroundImageAlpha(0.0f);
	// With horizontal orientation the range axis runs horizontally. This places the weight axis
	// below the bars.
	plot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_RIGHT);

	plot.getRangeAxis().setLabelFont(ChartTools.CHART_FONT);
	plot.getRangeAxis().setTickLabelFont(ChartTools.CHART_FONT);
	plot.getDomainAxis().setLabelFont(ChartTools.CHART_FONT);
	plot.getDomainAxis().setTickLabelFont(ChartTools.CHART_FONT);

	PositiveNegativeRenderer limeChartRenderer = new PositiveNegativeRenderer();
	limeChartRenderer.setDrawBarOutline(true);
	limeChartRenderer.setShadowVisible(false);
	limeChartRenderer.setBarPainter(new StandardBarPainter());
	plot.setRenderer(limeChartRenderer);

	// add the lime chart panel
	limeChartPanel = ChartTools.createChartPanel(limeChart, Color.WHITE);
	add(limeChartPanel, BorderLayout.CENTER);
}

/**
 * Sorts the local explanation output by importance
 *
 * @param predictionData example set in prediction view with recognized predictions
 * @param classToExplain for which the explanation is done
 * @return a sorted list of importances describing the influence each attribute has on the prediction
 */
List<KeyAndValue> calculateSortedLocalWeights(ExampleSet predictionData, String classToExplain) {
	// Starts as an empty list, so a failed explanation still yields an empty, sortable result
	// instead of null.
	List<KeyAndValue> allWeights = new LinkedList<>();
	try {
		allWeights = localExplanation.getLocalAttributeWeightsForSingleExample(predictionData, classToExplain);
	} catch (OperatorException e) {
		// do nothing except keep allWeights empty
	}
	// Uses KeyAndValue's natural ordering.
	Collections.sort(allWeights);
	return allWeights;
}

/**
 * Creates a bar dataset out of the provided weights
 *
 * @param allWeights already sorted local weights
 * @return a JFreeChart dataset which can be used to show in the bar chart
 */
CategoryDataset createLocalExplanationBarData(List<KeyAndValue> allWeights) {
	return ChartTools.createDoubleBarDataset(allWeights, MAX_ATTRIBUTES);
}

/**
 * Sets the local weights data set. It does also calculate the value range to provide symmetry.
 *
 * @param localExplanationData the set of local weights
 */
void updateLocalExplanationBarData(CategoryDataset localExplanationData) {
	// adjusting range symmetrical
	double maxRange = 0;
	// Reads only series 0, so the dataset must hold a single row. An empty dataset skips the loop
	// and falls back to the minimum range.
	for (int i = 0; i < localExplanationData.getColumnCount(); i++) {
		double value = Math.abs(localExplanationData.getValue(0, i).doubleValue());
		if (value > maxRange) {
			maxRange = value;
		}
	}
	// A floor of 0.1 keeps the axis from collapsing when all weights are zero or tiny. A maximum
	// of 0.04 gives an axis of -0.1 to 0.1, while 0.8 gives -0.8 to 0.8.
	if (maxRange < 0.1) {
		maxRange = 0.1;
	}
	// A symmetric range keeps zero centred, so supporting and contradicting bars share one scale.
	limeChart.getCategoryPlot().getRangeAxis().setRange(-maxRange, maxRange);
	limeChart.getCategoryPlot().setDataset(localExplanationData);
	limeChartPanel.repaint();
}
}
