package com.solrevex.extension.modelsimulator.optimizer;

import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.tools.Tools;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.geom.Ellipse2D;

import javax.swing.JPanel;
import javax.swing.JTextPane;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Panel with chart with current optimization status for {@link OptimizerDialog}.
 *
 */
class OptimizerDialogChartPanel extends JPanel {

	private static final long serialVersionUID = 1464798512099281141L;

	// Chart plot
	private XYPlot fitnessPlot;

	// Chart helpers
	private XYSeriesCollection fitnessDataCollection;
	private double fitnessMin;
	private double fitnessMax;

	OptimizerDialogChartPanel() {
		// Chart helpers
		fitnessDataCollection = new XYSeriesCollection();
		// Starting at the opposite infinities lets the first fitness value set both min and max.
		fitnessMin = Double.POSITIVE_INFINITY;
		fitnessMax = Double.NEGATIVE_INFINITY;

		initGUI();
	}

	/**
	 * Create optimization chart GUI elements
	 */
	private void initGUI() {
		setLayout(new GridBagLayout());
		GridBagConstraints optimizationChartC = new GridBagConstraints();
		optimizationChartC.fill = GridBagConstraints.BOTH;
		optimizationChartC.weightx = 0;
		optimizationChartC.weighty = 0;
		optimizationChartC.anchor = GridBagConstraints.WEST;
		optimizationChartC.insets = new Insets(10, 10, 10, 10);

		// Add intro text
		JTextPane runningIntroText = new JTextPane();
		runningIntroText.setText("The optimization is now running and determines the best input factors"
				+ " to meet your target under the specified constraints.  The plot below shows how"
				+ " the fitness of the best solution develops over time.  It should converge towards"
				+ " your goal over time.");
		runningIntroText.setEditable(false);
		runningIntroText.setBorder(null);
		// The background is matched to the panel so the read-only text pane looks like a plain
		// label.
		runningIntroText.setBackground(getBackground());
		optimizationChartC.weightx = 1;
		optimizationChartC.gridwidth = GridBagConstraints.REMAINDER;
		optimizationChartC.gridx = 1;
		optimizationChartC.gridy = 1;
		add(runningIntroText, optimizationChartC);

		// Create two different series: One for lines, one for points (no connection
		// line shown then)
		final XYSeries fitnessSeriesLines = new XYSeries("Fitness Line");
		fitnessDataCollection.addSeries(fitnessSeriesLines);
		final XYSeries fitnessSeriesPoints = new XYSeries("Fitness Points");
		fitnessDataCollection.addSeries(fitnessSeriesPoints);

		// Create the fitness chart
		final JFreeChart fitnessChart = ChartFactory.createScatterPlot(null, // No chart title
				"Generation", "Fitness", fitnessDataCollection, PlotOrientation.VERTICAL, false,
				false, false);

		ChartTools.setDefaultChartFonts(fitnessChart);
		// A null paint leaves the chart background transparent.
		fitnessChart.setBackgroundPaint(null);

		fitnessPlot = fitnessChart.getXYPlot();

		// Remove the horizontal and vertical grid lines
		fitnessPlot.setRangeGridlinesVisible(false);
		fitnessPlot.setDomainGridlinesVisible(false);

		// Remove the outline for the chart lane
		fitnessPlot.setOutlineVisible(false);

		// Remove the horizontal and vertical zero base lines
		fitnessPlot.setRangeZeroBaselineVisible(false);
		fitnessPlot.setDomainZeroBaselineVisible(false);

		// Set the background color
		fitnessPlot.setBackgroundPaint(ChartTools.COLOR_INVISIBLE);

		// Now for the renderer
		XYLineAndShapeRenderer fitnessRenderer = new XYLineAndShapeRenderer();

		// Line series shows lines but no shapes
		fitnessRenderer.setSeriesLinesVisible(0, true);
		fitnessRenderer.setSeriesShapesVisible(0, false);
		fitnessRenderer.setSeriesPaint(0, ChartTools.NEUTRAL_LIGHT_COLOR);

		// Point series shows shapes but no lines
		fitnessRenderer.setSeriesLinesVisible(1, false);
		fitnessRenderer.setSeriesShapesVisible(1, true);
		// The -3 offset centres the 6-pixel circle on the data point.
		fitnessRenderer.setSeriesShape(1, new Ellipse2D.Double(-3, -3, 6, 6));
		fitnessRenderer.setSeriesPaint(1, ChartTools.NORMAL_COLOR);

		fitnessPlot.setRenderer(fitnessRenderer);

		// Now the chart panel
		ChartPanel fitnessChartPanel = ChartTools.createChartPanel(fitnessChart, getBackground());

		// Add chart
		optimizationChartC.weightx = 1;
		optimizationChartC.weighty = 1;
		optimizationChartC.gridwidth = GridBagConstraints.REMAINDER;
		optimizationChartC.gridx = 1;
		optimizationChartC.gridy = 2;
		add(fitnessChartPanel, optimizationChartC);
	}

	/**
	 * Adds the latest generation to the plot.
	 * 
	 * @param best
	 *            best individual of the last generation
	 * @param generation
	 *            number of current generation
	 */
	public void nextGeneration(Individual best, int generation) {
		// Min and max are tracked over all generations so the axis never shrinks below earlier
		// points.
		fitnessMin = Math.min(fitnessMin, best.getFitness());
		fitnessMax = Math.max(fitnessMax, best.getFitness());

		fitnessDataCollection.getSeries(0).add(generation, best.getFitness());
		fitnessDataCollection.getSeries(1).add(generation, best.getFitness());

		// The range axis is padded by 5% of the fitness span, for example min 0.6 and max 0.8
		// gives 0.59 to 0.81. When all values are equal, a fixed 0.05 pad keeps the axis range
		// from having zero width.
		double additionalRange = 0.05;
		if (!Tools.isEqual(fitnessMax, fitnessMin)) {
			additionalRange = 0.05 * Math.abs(fitnessMax - fitnessMin);
		}

		fitnessPlot.getRangeAxis().setRange(fitnessMin - additionalRange, fitnessMax + additionalRange);
		// Running from -1 to generation + 1 keeps the first and latest points off the plot edges.
		fitnessPlot.getDomainAxis().setRange(-1, generation + 1.0);
	}
}
