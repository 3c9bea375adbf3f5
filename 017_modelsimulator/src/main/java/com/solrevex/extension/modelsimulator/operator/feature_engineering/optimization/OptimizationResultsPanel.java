/*
 * Swing panel that shows a feature-engineering optimization run as two side-by-side JFreeChart
 * scatter charts. initGUI builds both charts once. Each call to nextGeneration then clears and
 * refills the Pareto-front scatter, appends the generation's best and worst error and its min and
 * max complexity to the left chart, and rescales its axes. The series collections and the running
 * min/max fields are shared between the two methods. nextGeneration addresses series purely by the
 * index they received in initGUI.
 */
package com.solrevex.extension.modelsimulator.operator.feature_engineering.optimization;

import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.tools.Tools;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.geom.Ellipse2D;
import java.util.List;

import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Panel with two charts: 1) best and worst error and min and max complexity over generations; 2) error vs complexity
 * of the current pareto front
 */
public class OptimizationResultsPanel extends JPanel {

	private static final long										serialVersionUID			= 3548835348202411711L;

	private XYPlot													fitnessPlot;

	/**
	 * Four series in fixed order: 0 best-error line, 1 best-error points, 2 worst-error line, 3
	 * worst-error points. Each value is added to both a line series and a points series so the
	 * renderer can draw a connecting line and separate dots in different colours.
	 */
	private XYSeriesCollection										errorDataCollection			= new XYSeriesCollection();
	/**
	 * Same four-series layout as the error collection, but for min and max complexity. It is
	 * plotted as dataset 1 against the second range axis.
	 */
	private XYSeriesCollection										sizeDataCollection			= new XYSeriesCollection();
	/**
	 * Holds one series that is emptied and refilled on every generation, so the right chart only
	 * ever shows the current front.
	 */
	private XYSeriesCollection										populationDataCollection	= new XYSeriesCollection();

	/**
	 * Extremes over every generation seen so far, not just the current one. They start at the
	 * opposite infinities so the first finite value replaces them. They stay infinite until some
	 * qualifying individual arrives, which is why nextGeneration checks isInfinite before setting
	 * axis ranges.
	 */
	private double													errorMin					= Double.POSITIVE_INFINITY;
	private double													errorMax					= Double.NEGATIVE_INFINITY;
	private double													complexityMin				= Double.POSITIVE_INFINITY;
	private double													complexityMax				= Double.NEGATIVE_INFINITY;
	private AutomaticFeatureEngineering.LearningType				learningType;

	public OptimizationResultsPanel(AutomaticFeatureEngineering.LearningType learningType) {
		super();
		this.learningType = learningType;

		initGUI();
	}

	private void initGUI() {
		setBackground(Color.WHITE);
		setLayout(new GridBagLayout());

		// The same constraints object is reused for both charts. weightx 0.5 each splits the width
		// evenly, and gridwidth RELATIVE then REMAINDER puts the two charts in one row.
		GridBagConstraints optimizationChartC = new GridBagConstraints();
		optimizationChartC.fill = GridBagConstraints.BOTH;
		optimizationChartC.anchor = GridBagConstraints.NORTHWEST;
		optimizationChartC.insets = new Insets(10, 10, 10, 10);

		// The order of addSeries calls fixes the series indices that both the renderers below and
		// nextGeneration rely on; reordering them breaks colours and data placement.
		XYSeries bestErrorSeriesLines = new XYSeries("Best Error Line");
		errorDataCollection.addSeries(bestErrorSeriesLines);
		XYSeries bestErrorSeriesPoints = new XYSeries("Best Error Points");
		errorDataCollection.addSeries(bestErrorSeriesPoints);

		XYSeries worstErrorSeriesLines = new XYSeries("Worst Error Line");
		errorDataCollection.addSeries(worstErrorSeriesLines);
		XYSeries worstErrorSeriesPoints = new XYSeries("Worst Error Points");
		errorDataCollection.addSeries(worstErrorSeriesPoints);

		XYSeries minSizeSeriesLines = new XYSeries("Min Size Line");
		sizeDataCollection.addSeries(minSizeSeriesLines);
		XYSeries minSizeSeriesPoints = new XYSeries("Min Size Points");
		sizeDataCollection.addSeries(minSizeSeriesPoints);

		XYSeries maxSizeSeriesLines = new XYSeries("Max Size Line");
		sizeDataCollection.addSeries(maxSizeSeriesLines);
		XYSeries maxSizeSeriesPoints = new XYSeries("Max Size Points");
		sizeDataCollection.addSeries(maxSizeSeriesPoints);

		JFreeChart fitnessVsGenerationChart = ChartFactory.createScatterPlot("Fitness over Generations", "Generation", "Error",
				errorDataCollection, PlotOrientation.VERTICAL, false, false, false);
		ChartTools.setDefaultChartFonts(fitnessVsGenerationChart);
		fitnessVsGenerationChart.setBackgroundPaint(null);
		fitnessVsGenerationChart.getTitle().setFont(getFont().deriveFont(Font.BOLD, 24));
		fitnessVsGenerationChart.getTitle().setPaint(ChartTools.NEUTRAL3_COLOR);

		fitnessPlot = (XYPlot) fitnessVsGenerationChart.getPlot();
		fitnessPlot.setRangeGridlinesVisible(false);
		fitnessPlot.setDomainGridlinesVisible(false);
		fitnessPlot.setOutlineVisible(false);
		fitnessPlot.setRangeZeroBaselineVisible(false);
		fitnessPlot.setDomainZeroBaselineVisible(false);
		fitnessPlot.setBackgroundPaint(ChartTools.COLOR_INVISIBLE);

		// complexity data is drawn against a second range axis
		fitnessPlot.setDataset(1, sizeDataCollection);
		fitnessPlot.mapDatasetToRangeAxis(1, 1);

		// Even series indices (lines) draw only a neutral line, odd indices (points) draw only a
		// 6-pixel circle; the ellipse at (-3,-3) with size 6 centres the circle on the data point.
		XYLineAndShapeRenderer errorRenderer = new XYLineAndShapeRenderer();
		errorRenderer.setSeriesLinesVisible(0, true);
		errorRenderer.setSeriesShapesVisible(0, false);
		errorRenderer.setSeriesPaint(0, ChartTools.NEUTRAL_LIGHTEST_COLOR);
		errorRenderer.setSeriesLinesVisible(1, false);
		errorRenderer.setSeriesShapesVisible(1, true);
		errorRenderer.setSeriesShape(1, new Ellipse2D.Double(-3, -3, 6, 6));
		errorRenderer.setSeriesPaint(1, ChartTools.HIGHLIGHT_COLOR);
		errorRenderer.setSeriesLinesVisible(2, true);
		errorRenderer.setSeriesShapesVisible(2, false);
		errorRenderer.setSeriesPaint(2, ChartTools.NEUTRAL_LIGHTEST_COLOR);
		errorRenderer.setSeriesLinesVisible(3, false);
		errorRenderer.setSeriesShapesVisible(3, true);
		errorRenderer.setSeriesShape(3, new Ellipse2D.Double(-3, -3, 6, 6));
		errorRenderer.setSeriesPaint(3, ChartTools.HIGHLIGHT_LIGHT_COLOR);

		fitnessPlot.setRenderer(0, errorRenderer);
		fitnessPlot.getRangeAxis(0).setLabelPaint(ChartTools.HIGHLIGHT_COLOR);
		fitnessPlot.getRangeAxis(0).setLabelFont(fitnessPlot.getRangeAxis(0).getLabelFont().deriveFont(Font.BOLD));

		// Mirrors the error renderer index for index, using the NORMAL colours so complexity can
		// be told apart from error, matching the colour of the Complexity axis label.
		XYLineAndShapeRenderer sizeRenderer = new XYLineAndShapeRenderer();
		sizeRenderer.setSeriesLinesVisible(0, true);
		sizeRenderer.setSeriesShapesVisible(0, false);
		sizeRenderer.setSeriesPaint(0, ChartTools.NEUTRAL_LIGHTEST_COLOR);
		sizeRenderer.setSeriesLinesVisible(1, false);
		sizeRenderer.setSeriesShapesVisible(1, true);
		sizeRenderer.setSeriesShape(1, new Ellipse2D.Double(-3, -3, 6, 6));
		sizeRenderer.setSeriesPaint(1, ChartTools.NORMAL_LIGHT_COLOR);
		sizeRenderer.setSeriesLinesVisible(2, true);
		sizeRenderer.setSeriesShapesVisible(2, false);
		sizeRenderer.setSeriesPaint(2, ChartTools.NEUTRAL_LIGHTEST_COLOR);
		sizeRenderer.setSeriesLinesVisible(3, false);
		sizeRenderer.setSeriesShapesVisible(3, true);
		sizeRenderer.setSeriesShape(3, new Ellipse2D.Double(-3, -3, 6, 6));
		sizeRenderer.setSeriesPaint(3, ChartTools.NORMAL_COLOR);

		fitnessPlot.setRenderer(1, sizeRenderer);

		// Despite the variable name, this axis scales the complexity series of dataset 1.
		ValueAxis featureNumberAxis = new NumberAxis("Complexity");
		featureNumberAxis.setLabelPaint(ChartTools.NORMAL_COLOR);
		featureNumberAxis.setLabelFont(featureNumberAxis.getLabelFont().deriveFont(Font.BOLD));
		fitnessPlot.setRangeAxis(1, featureNumberAxis);

		fitnessPlot.getDomainAxis().setLabelFont(fitnessPlot.getDomainAxis().getLabelFont().deriveFont(Font.BOLD));

		ChartPanel fitnessChartPanel = ChartTools.createChartPanel(fitnessVsGenerationChart, getBackground());
		optimizationChartC.weightx = 0.5;
		optimizationChartC.weighty = 1.0;
		// RELATIVE makes this chart the next-to-last cell of its row, leaving room for the Pareto
		// chart added with REMAINDER.
		optimizationChartC.gridwidth = GridBagConstraints.RELATIVE;
		add(fitnessChartPanel, optimizationChartC);

		XYSeries populationSeries = new XYSeries("Data");
		populationDataCollection.addSeries(populationSeries);

		// Unlike the fitness chart, tooltips are switched on here (the arguments are legend,
		// tooltips, urls).
		JFreeChart populationChart = ChartFactory.createScatterPlot("Current Pareto Front", "Error", "Complexity",
				populationDataCollection, PlotOrientation.VERTICAL, false, true, false);
		ChartTools.setDefaultChartFonts(populationChart);
		populationChart.setBackgroundPaint(null);
		populationChart.getTitle().setFont(getFont().deriveFont(Font.BOLD, 24));
		populationChart.getTitle().setPaint(ChartTools.NEUTRAL3_COLOR);
		XYPlot populationPlot = (XYPlot) populationChart.getPlot();
		populationPlot.setBackgroundPaint(Color.WHITE);
		populationPlot.getDomainAxis().setLabelFont(ChartTools.CHART_FONT_BOLD);
		populationPlot.getRangeAxis().setLabelFont(ChartTools.CHART_FONT_BOLD);
		populationPlot.setDomainGridlinesVisible(true);
		populationPlot.setDomainGridlinePaint(ChartTools.NEUTRAL_LIGHT_COLOR);
		populationPlot.setRangeGridlinesVisible(true);
		populationPlot.setRangeGridlinePaint(ChartTools.NEUTRAL_LIGHT_COLOR);

		PopulationPlotDotRenderer renderer = new PopulationPlotDotRenderer();
		populationPlot.setRenderer(renderer);

		ChartPanel populationChartPanel = ChartTools.createChartPanel(populationChart, getBackground());
		optimizationChartC.weightx = 0.5;
		optimizationChartC.weighty = 1.0;
		optimizationChartC.gridwidth = GridBagConstraints.REMAINDER;
		add(populationChartPanel, optimizationChartC);
	}

	public void nextGeneration(Population population, int generation) {
		// Only the Pareto scatter is cleared; the error and complexity series keep growing across
		// generations.
		populationDataCollection.getSeries(0).clear();
		// find current population min and max error and complexity respectively
		double currentBestError = Double.POSITIVE_INFINITY;
		double currentWorstError = Double.NEGATIVE_INFINITY;
		double currentMinComplexity = Double.POSITIVE_INFINITY;
		double currentMaxComplexity = Double.NEGATIVE_INFINITY;
		// Only the SUPERVISED learning type asks getParetoFront to drop its vertical part; every
		// other type passes false.
		boolean removeVerticalPart = AutomaticFeatureEngineering.LearningType.SUPERVISED.equals(this.learningType);
		List<Individual> currentParetoFront = population.getParetoFront(removeVerticalPart);
		for (Individual ind : currentParetoFront) {
			// skip individuals without any complexity
			if (ind.getComplexity() < 1) {
				continue;
			}
			double error = ind.getError();
			// Individuals with infinite error are excluded, so a single infinite value cannot
			// stretch the error axis to infinity.
			if (Double.isInfinite(error)) {
				continue;
			}
			// Each value updates both the all-time extremes (used for axis ranges) and the
			// current-generation extremes (plotted for this generation).
			errorMin = Math.min(errorMin, error);
			errorMax = Math.max(errorMax, error);
			currentBestError = Math.min(currentBestError, error);
			currentWorstError = Math.max(currentWorstError, error);
			int complexity = ind.getComplexity();
			complexityMin = Math.min(complexityMin, complexity);
			complexityMax = Math.max(complexityMax, complexity);
			currentMinComplexity = Math.min(currentMinComplexity, complexity);
			currentMaxComplexity = Math.max(currentMaxComplexity, complexity);
			// add individual to population distribution
			populationDataCollection.getSeries(0).add(error, complexity);
		}

		// Error
		if (!Double.isInfinite(currentBestError)) {
			errorDataCollection.getSeries(0).add(generation, currentBestError);
			errorDataCollection.getSeries(1).add(generation, currentBestError);
		}
		if (!Double.isInfinite(currentWorstError)) {
			errorDataCollection.getSeries(2).add(generation, currentWorstError);
			errorDataCollection.getSeries(3).add(generation, currentWorstError);
		}

		// Complexity
		if (!Double.isInfinite(currentMinComplexity)) {
			sizeDataCollection.getSeries(0).add(generation, currentMinComplexity);
			sizeDataCollection.getSeries(1).add(generation, currentMinComplexity);
		}
		if (!Double.isInfinite(currentMaxComplexity)) {
			sizeDataCollection.getSeries(2).add(generation, currentMaxComplexity);
			sizeDataCollection.getSeries(3).add(generation, currentMaxComplexity);
		}

		// resize charts
		// fitness
		double additionalErrorRange = 0.05;
		if (!Tools.isEqual(errorMax, errorMin)) {
			additionalErrorRange = 0.05 * Math.abs(errorMax - errorMin);
		}
		// errorMin and errorMax are always updated together, so a finite errorMin means errorMax
		// is finite too; before any data arrives, the axis is left as it is.
		if (!Double.isInfinite(errorMin)) {
			fitnessPlot.getRangeAxis(0).setRange(errorMin - additionalErrorRange, errorMax + additionalErrorRange);
		}
		// complexity
		double additionalSizeRange = 0.05;
		if (!Tools.isEqual(complexityMax, complexityMin)) {
			additionalSizeRange = 0.05 * Math.abs(complexityMax - complexityMin);
		}
		if (!Double.isInfinite(complexityMin)) {
			fitnessPlot.getRangeAxis(1).setRange(complexityMin - additionalSizeRange, complexityMax + additionalSizeRange);
		}
		// One generation of margin on each side, so generation 10 shows -1 to 11 and the newest
		// point never sits on the chart edge.
		fitnessPlot.getDomainAxis().setRange(-1, generation + 1);
	}

}
