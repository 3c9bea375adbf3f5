package com.solrevex.charts;

import com.solrevex.charts.html5.HTML5HighChartsProvider;

/**
 * Holds the chart provider, which turns configurations and data into charts.
 */
public enum HTML5ChartRegistry {

	INSTANCE;

	private volatile HTML5HighChartsProvider chartProvider;

	public void registerChartProvider(HTML5HighChartsProvider provider) {
		this.chartProvider = provider;
	}

	/**
	 * @return the registered provider, or null before one is registered
	 */
	public HTML5HighChartsProvider getChartProvider() {
		return chartProvider;
	}
}
