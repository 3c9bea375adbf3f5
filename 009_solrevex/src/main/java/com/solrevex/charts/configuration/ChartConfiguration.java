package com.solrevex.charts.configuration;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.solrevex.charts.configuration.impl.ChartConfigurationObject;
import com.solrevex.charts.configuration.impl.ChartLegendConfigurationObject;
import com.solrevex.charts.configuration.impl.ChartTitleConfigurationObject;
import com.solrevex.charts.configuration.impl.ChartTooltipConfigurationObject;

import java.util.List;

/**
 * The whole configuration of a chart: its axes, general settings, tooltip, legend and title, and
 * the plots drawn in it. Read from and written to JSON.
 */
@JsonDeserialize(as = ChartConfigurationObject.class)
public interface ChartConfiguration {

	/**
	 * @return the x axis, whose column gives the x value of every data point
	 */
	ChartAxisConfiguration getXAxisConfiguration();

	/**
	 * @return the y axes; a new configuration has one
	 */
	List<ChartYAxisConfiguration> getYAxisConfigurations();

	void setYAxisConfigurations(List<ChartYAxisConfiguration> yAxisConfigurations);

	/**
	 * @return the z axis of three-dimensional plots
	 */
	ChartAxisConfiguration getZAxisConfiguration();

	/**
	 * @return the colour axis of plots coloured by a numerical value (e.g. heatmaps)
	 */
	ChartAxisConfiguration getColorAxisConfiguration();

	ChartGeneralConfiguration getGeneralConfiguration();

	ChartTooltipConfigurationObject getTooltipConfiguration();

	ChartLegendConfigurationObject getLegendConfiguration();

	ChartTitleConfigurationObject getTitleConfiguration();

	/**
	 * @return the plots, in drawing order
	 */
	List<ChartPlotConfiguration> getPlotConfigurations();

	void setPlotConfigurations(List<ChartPlotConfiguration> plotConfigurations);

}
