package com.solrevex.extension.html5charts.gui.chart;

import java.util.Map;

/**
 * Gets the clicks on the points of charts.
 */
@FunctionalInterface
public interface ChartEventCallbackHandler {

	/**
	 * @param chartIndex
	 *            the index of the chart on its page, -1 if unknown
	 * @param seriesName
	 *            the name of the point's series
	 * @param x
	 *            the point's x value, its category on a category axis
	 * @param y
	 *            the point's y value
	 * @param z
	 *            the point's z value, "" if it has none
	 * @param additionalProperties
	 *            the point's other properties
	 */
	void pointClicked(int chartIndex, String seriesName, String x, String y, String z, Map<String, String> additionalProperties);

}
