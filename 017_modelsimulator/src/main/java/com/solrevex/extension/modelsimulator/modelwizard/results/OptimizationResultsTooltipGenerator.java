/*
 * Builds HTML tooltips for the points of a JFreeChart XY chart of optimization results. The
 * parameter values come from the dataset's x and y, and the performance comes from the stored
 * values. Series 0 always shows the single optimal performance, while other series look up
 * otherPerformances by item index.
 */
package com.solrevex.extension.modelsimulator.modelwizard.results;

import com.solrevex.tools.Tools;

import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.data.xy.XYDataset;

/**
 * This class contains the method for generating tooltips on the optimization results chart.
 *
 */
public class OptimizationResultsTooltipGenerator implements XYToolTipGenerator {

	/**
	 * Shown as the label for the point's x value.
	 */
	private String firstParameterName;
	/**
	 * When null, the tooltip has no line for y.
	 */
	private String secondParameterName;
	private double optimalPerformance;
	/**
	 * Indexed by item number for every series other than 0, so it needs one entry for each such
	 * point.
	 */
	private double[] otherPerformances;
	/**
	 * Chooses percent formatting over integer-if-possible formatting.
	 */
	private boolean percentagePerformance;

	/**
	 * Constructor.
	 */
	OptimizationResultsTooltipGenerator(String firstParameterName, String secondParameterName,
			double optimalPerformance, double[] otherPerformances, boolean percentagePerformance) {
		this.firstParameterName = firstParameterName;
		this.secondParameterName = secondParameterName;
		this.optimalPerformance = optimalPerformance;
		this.otherPerformances = otherPerformances;
		this.percentagePerformance = percentagePerformance;
	}

	/**
	 * Creates the tooltip for every bubble in the chart.
	 */
	@Override
	public String generateToolTip(XYDataset dataset, int series, int item) {

		double x = dataset.getX(series, item).doubleValue();
		double y = dataset.getY(series, item).doubleValue();
		double performance;
		// Every item in series 0 gets the same optimal value, whatever its index.
		if (series == 0) {
			// data series -> get optimal performance
			performance = optimalPerformance;
		} else {
			// get performance from array
			performance = otherPerformances[item];
		}

		// A NaN performance keeps "?", for example when no value is known for that item.
		String performanceString = "?";
		if (!Double.isNaN(performance)) {
			if (percentagePerformance) {
				performanceString = Tools.formatPercent(performance);
			} else {
				performanceString = Tools.formatIntegerIfPossible(performance);
			}
		}

		StringBuilder toolTip = new StringBuilder();
		toolTip.append("<html>");
		toolTip.append("<b>").append(this.firstParameterName).append(": </b>").append(Tools.formatIntegerIfPossible(x)).append("<br />");

		// A null second name means only the first parameter is shown, and y is left out of the
		// tooltip.
		if (this.secondParameterName != null) {
			toolTip.append("<b>").append(this.secondParameterName).append(": </b>").append(Tools.formatIntegerIfPossible(y)).append("<br />");
		}

		toolTip.append("<b>").append("Performance: </b>").append(performanceString).append("<br />");
		toolTip.append("</html>");

		return toolTip.toString();
	}
}
