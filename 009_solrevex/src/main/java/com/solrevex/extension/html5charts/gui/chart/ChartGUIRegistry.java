package com.solrevex.extension.html5charts.gui.chart;

/**
 * Holds the provider of the components that show charts.
 */
public enum ChartGUIRegistry {

	INSTANCE;

	private volatile HTML5ChartGUIProvider chartGUIProvider;

	public void registerChartGUIProvider(HTML5ChartGUIProvider provider) {
		this.chartGUIProvider = provider;
	}

	/**
	 * @return the registered provider, or null before one is registered
	 */
	public HTML5ChartGUIProvider getChartGUIProvider() {
		return chartGUIProvider;
	}
}
