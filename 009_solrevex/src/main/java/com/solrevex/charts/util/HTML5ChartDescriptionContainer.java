package com.solrevex.charts.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The charts of one page: for each, its Highcharts options as JSON and the scripts it needs. The
 * chart type is "map" when the charts are maps, "chart" otherwise.
 */
public class HTML5ChartDescriptionContainer {

	private final List<String> descriptions = new ArrayList<>();
	private final List<List<HTML5AdditionalScripts>> additionalScripts = new ArrayList<>();
	private final String chartType;

	public HTML5ChartDescriptionContainer(String chartType) {
		this.chartType = chartType;
	}

	/**
	 * Adds a chart after those already held.
	 *
	 * @param description
	 *            the Highcharts options of the chart as JSON
	 * @param scripts
	 *            the scripts it needs
	 */
	public void addChart(String description, Collection<HTML5AdditionalScripts> scripts) {
		descriptions.add(description);
		additionalScripts.add(new ArrayList<>(scripts));
	}

	public int getNumberOfCharts() {
		return descriptions.size();
	}

	public String getChartDescription(int index) {
		return descriptions.get(index);
	}

	public Collection<HTML5AdditionalScripts> getAdditionalScripts(int index) {
		return additionalScripts.get(index);
	}

	public String getChartType() {
		return chartType;
	}
}
