package com.solrevex.extension.html5charts.gui;

import com.solrevex.charts.configuration.ChartConfiguration;
import com.solrevex.charts.data.ChartData;

/**
 * Gives a chart its data and configuration, read anew each time the chart is drawn.
 */
public interface ChartConfigurationProvider {

	/**
	 * @return the data, or null if there is none yet
	 */
	ChartData getData();

	/**
	 * @return the configuration, or null if there is none yet
	 */
	ChartConfiguration getConfiguration();

}
