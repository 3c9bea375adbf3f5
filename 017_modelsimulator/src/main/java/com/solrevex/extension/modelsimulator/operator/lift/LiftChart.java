/*
 * Builds a Swing panel that shows a cumulative gains chart for one target class from scored test
 * data. The constructor reads each example's confidence for the target class and whether its true
 * label equals that class, adds a little noise, and sorts the pairs by descending confidence. The
 * sorted list is split into ten equal-sized population bins. createLineDataset plots the
 * cumulative share of all target-class examples reached by the end of each bin, and
 * createBarDataset plots the share of target-class examples inside each bin. Both datasets share
 * one category plot with a percent range axis, and each builder installs a tooltip generator that
 * reads per-bin arrays filled while its dataset is built.
 */
package com.solrevex.extension.modelsimulator.operator.lift;

import com.solrevex.example.Attribute;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.tools.RandomGenerator;
import com.solrevex.tools.Tools;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.geom.Ellipse2D;
import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.block.BlockBorder;
import org.jfree.chart.labels.ItemLabelAnchor;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.chart.title.LegendTitle;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.TextAnchor;

/**
 * Creates and shows a lift chart.
 *
 *
 */
class LiftChart extends JPanel {

	private static final long serialVersionUID = 3790956482016850481L;

	/**
	 * Ten category labels; the array length fixes the number of bins in both dataset builders, and
	 * each label names the population share covered when that bin ends.
	 */
	private String[] BIN_NAMES = { "10%", "20%", "30%", "40%", "50%", "60%", "70%", "80%", "90%", "100%" };

	/**
	 * Pairs a noisy confidence with a flag telling whether the example's true label is the target
	 * class.
	 */
	private class ConfidenceValue implements Comparable<ConfidenceValue>, Serializable {

		private static final long serialVersionUID = -8329116713771404043L;

		private double confidence;
		private boolean correct;

		ConfidenceValue(double confidence, boolean correct) {
			this.confidence = confidence;
			this.correct = correct;
		}

		public double getConfidence() {
			return confidence;
		}

		boolean isCorrect() {
			return correct;
		}

		@Override
		public int compareTo(ConfidenceValue o) {
			// The arguments are reversed (o before this), so sorting puts the highest confidence
			// first and those examples fill the 10% bin.
			return Double.compare(o.confidence, confidence);
		}
	}

	LiftChart(ExampleSet testData, String targetClass) {
		this.setBackground(Color.WHITE);
		this.setLayout(new BorderLayout());

		// The confidence column is looked up by a name built from the target class, for example
		// "confidence(yes)" for class "yes".
		final Attribute confidenceAttribute = testData.getAttributes().get("confidence(" + targetClass + ")");
		final Attribute labelAttribute = testData.getAttributes().getLabel();

		// Supplies the small tie-breaking noise added to every confidence below.
		RandomGenerator randomGenerator = RandomGenerator.getRandomGenerator(true, 1977);

		int totalOfClass = 0;
		List<ConfidenceValue> confidences = new ArrayList<>(testData.size());
		for (Example example : testData) {
			// With the noise a confidence can end up slightly below 0 or above 1, which is why the
			// bin minimums are clamped later.
			double confidence = example.getValue(confidenceAttribute);
			// add some noise in case many of the tie confidence values need to be compared for sorting
			confidence += randomGenerator.nextDoubleInRange(-0.001, 0.001);
			String trueClass = example.getValueAsString(labelAttribute);
			// This flag compares the true label with the target class, not with the prediction;
			// totalOfClass counts these examples and is the denominator of the cumulative line.
			boolean correct = targetClass.equals(trueClass);
			if (correct) {
				totalOfClass++;
			}
			confidences.add(new ConfidenceValue(confidence, correct));
		}
		// Both dataset builders walk the list by index, so the sort has to happen before either
		// one runs.
		Collections.sort(confidences);

		// The bar chart factory only supplies the chart frame with a legend and tooltips; the
		// datasets and renderers for slots 0 and 1 are set below.
		JFreeChart chart = ChartFactory.createBarChart(null, null, null, null, PlotOrientation.VERTICAL, true, true, false);
		ChartTools.setDefaultChartFonts(chart);
		chart.setBackgroundPaint(null);

		CategoryPlot plot = (CategoryPlot) chart.getPlot();
		plot.setBackgroundPaint(Color.WHITE);

		LineAndShapeRenderer renderer = new LineAndShapeRenderer();
		renderer.setSeriesPaint(0, ChartTools.HIGHLIGHT_COLOR);
		renderer.setSeriesStroke(0, new BasicStroke(2F));
		renderer.setSeriesShape(0, new Ellipse2D.Double(-4, -4, 8, 8));

		renderer.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator("{2}",
				NumberFormat.getPercentInstance()));
		renderer.setBaseItemLabelsVisible(true);
		renderer.setBaseItemLabelFont(ChartTools.CHART_FONT_BOLD);
		renderer.setBaseItemLabelPaint(ChartTools.NEUTRAL_COLOR);

		// The same renderer instance is passed in because createLineDataset attaches its tooltip
		// generator to it.
		plot.setDataset(0, createLineDataset(confidences, totalOfClass, targetClass, renderer));
		plot.setRenderer(0, renderer);

		BarRenderer barRenderer = new BarRenderer();
		barRenderer.setBarPainter(new StandardBarPainter());
		barRenderer.setSeriesPaint(0, ChartTools.NORMAL_COLOR);
		barRenderer.setDrawBarOutline(true);
		barRenderer.setShadowVisible(false);

		barRenderer.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator("{2}",
				NumberFormat.getPercentInstance()));
		barRenderer.setBaseItemLabelsVisible(true);
		ItemLabelPosition barLabelPosition = new ItemLabelPosition(ItemLabelAnchor.INSIDE12, TextAnchor.TOP_CENTER);
		barRenderer.setBasePositiveItemLabelPosition(barLabelPosition);
		barRenderer.setBaseItemLabelFont(ChartTools.CHART_FONT_BOLD);
		barRenderer.setBaseItemLabelPaint(Color.WHITE);

		// The bars go in slot 1 and share the category and range axes with the line in slot 0.
		plot.setDataset(1, createBarDataset(confidences, targetClass, barRenderer));
		plot.setRenderer(1, barRenderer);

		plot.setDomainAxis(new CategoryAxis("Population %"));
		plot.setRangeAxis(new NumberAxis("Target %"));
		((NumberAxis) plot.getRangeAxis()).setNumberFormatOverride(NumberFormat.getPercentInstance());
		// The upper bound sits a little above 100% so a label on a point at 100% is still drawn
		// inside the plot.
		plot.getRangeAxis().setRange(0.0, 1.04);
		((NumberAxis) plot.getRangeAxis()).setTickUnit(new NumberTickUnit(0.05));

		plot.getDomainAxis().setTickLabelFont(ChartTools.CHART_FONT);
		plot.getDomainAxis().setLabelFont(ChartTools.CHART_FONT_BOLD);
		plot.getRangeAxis().setTickLabelFont(ChartTools.CHART_FONT);
		plot.getRangeAxis().setLabelFont(ChartTools.CHART_FONT_BOLD);

		plot.setRangeGridlinesVisible(true);
		plot.setRangeGridlinePaint(ChartTools.NEUTRAL_LIGHT_COLOR);

		LegendTitle legendTitle = chart.getLegend();
		legendTitle.setPosition(RectangleEdge.TOP);
		legendTitle.setFrame(BlockBorder.NONE);
		legendTitle.setItemFont(ChartTools.CHART_FONT_BOLD);

		ChartPanel chartPanel = ChartTools.createChartPanel(chart, Color.WHITE, false, true);
		chartPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		this.add(chartPanel, BorderLayout.CENTER);
	}

	private DefaultCategoryDataset createBarDataset(List<ConfidenceValue> confidences, String targetClass,
			CategoryItemRenderer barRenderer) {
		// Rounds up so every example fits into the ten bins. For example, 25 examples give 3 per
		// bin: bins 1 to 8 hold 24 examples, bin 9 holds one, and bin 10 stays empty.
		int numberPerBin = (int) Math.ceil((double) confidences.size() / BIN_NAMES.length);

		final String series = "Correct in Confidence Segment";
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();

		// These arrays are filled per bin and read by column index in the tooltip lambda below.
		int[] binSizes = new int[BIN_NAMES.length];
		double[] minConfidences = new double[BIN_NAMES.length];

		for (int i = 0; i < BIN_NAMES.length; i++) {
			int correctCounter = 0;
			int totalCounter = 0;
			double minConfidence = Double.POSITIVE_INFINITY;
			for (int confidenceCounter = i * numberPerBin; confidenceCounter < (i + 1) * numberPerBin
					&& confidenceCounter < confidences.size(); confidenceCounter++) {
				totalCounter++;
				if (confidences.get(confidenceCounter).isCorrect()) {
					correctCounter++;
				}
				minConfidence = Math.min(minConfidence, confidences.get(confidenceCounter).getConfidence());
			}
			// An empty bin keeps a minimum of positive infinity, and this clamp turns it into 1.
			if (minConfidence > 1) {
				minConfidence = 1;
			}
			// Negative noisy values become 0, and the last bin always reports 0 as its minimal
			// confidence.
			if (minConfidence < 0 || i == BIN_NAMES.length - 1) {
				minConfidence = 0;
			}
			minConfidences[i] = minConfidence;
			binSizes[i] = totalCounter;
			// An empty bin shows 0 instead of dividing by zero.
			double dataValue = 0;
			if (totalCounter > 0) {
				dataValue = (double) correctCounter / totalCounter;
			}
			dataset.addValue(dataValue, series, BIN_NAMES[i]);
		}

		// The column index matches the position in BIN_NAMES, so it picks the same bin in binSizes
		// and minConfidences.
		barRenderer.setBaseToolTipGenerator((dataset1, row, column) -> {
			double value = dataset1.getValue(row, column).doubleValue();
			return "<html>Percentage of correctly as <b>'"
					+ targetClass + "'</b> predicted cases in this confidence segment: <b>" + Tools.formatPercent(value)
					+ "</b><br />Bin size: " + Tools.formatIntegerIfPossible(binSizes[column], 0, true)
					+ "<br />Minimal confidence for this bin: " + Tools.formatIntegerIfPossible(minConfidences[column])
					+ "</html>";
		});

		return dataset;
	}

	private DefaultCategoryDataset createLineDataset(List<ConfidenceValue> confidences, int totalOfClass,
			String targetClass, CategoryItemRenderer lineRenderer) {
		// Uses the same rounding as createBarDataset, so the line points and the bars cover the
		// same slices of the sorted list.
		int numberPerBin = (int) Math.ceil((double) confidences.size() / BIN_NAMES.length);

		final String series = "Cumulative Coverage of " + targetClass;
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		// This counter is never reset between bins, which makes the line cumulative. For example,
		// with 20 target-class examples among 100, of which 8 are in the first 10, the 10% point
		// is 0.4. The 100% point reaches 1 whenever the class occurs.
		int correctCounter = 0;

		double[] minConfidences = new double[BIN_NAMES.length];
		for (int i = 0; i < BIN_NAMES.length; i++) {
			double minConfidence = Double.POSITIVE_INFINITY;
			for (int confidenceCounter = i * numberPerBin; confidenceCounter < (i + 1) * numberPerBin
					&& confidenceCounter < confidences.size(); confidenceCounter++) {
				if (confidences.get(confidenceCounter).isCorrect()) {
					correctCounter++;
				}
				minConfidence = Math.min(minConfidence, confidences.get(confidenceCounter).getConfidence());
			}
			if (minConfidence > 1) {
				minConfidence = 1;
			}
			if (minConfidence < 0 || i == BIN_NAMES.length - 1) {
				minConfidence = 0;
			}
			minConfidences[i] = minConfidence;
			// Each point is the number of target-class examples seen so far divided by all
			// target-class examples in the data.
			dataset.addValue((double) correctCounter / totalOfClass, series, BIN_NAMES[i]);
		}

		// Each point's tooltip shows its cumulative share, the class total, and the minimal
		// confidence of that bin.
		lineRenderer.setBaseToolTipGenerator((dataset1, row, column) -> {
			double value = dataset1.getValue(row, column).doubleValue();
			return "<html>Cumulative percentage of correctly as <b>'" + targetClass
					+ "'</b> predicted cases for all confidences higher than this: <b>" + Tools.formatPercent(value)
					+ "</b><br />Total number of cases for '" + targetClass + "': "
					+ Tools.formatIntegerIfPossible(totalOfClass, 0, true)
					+ "<br />Minimal confidence for this bin: " + Tools.formatIntegerIfPossible(minConfidences[column]) + "</html>";
		});

		return dataset;
	}

}
