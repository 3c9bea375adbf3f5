/*
 * Keeps a whole chart's settings as fields that start filled in. A new configuration has an x, a z
 * and a colour axis, one y axis, default general, tooltip, legend and title settings, and an empty
 * plot list. Each getter returns the stored object or list itself, so callers edit the
 * configuration in place; the two list setters store a copy of what they are given.
 */
package com.solrevex.charts.configuration.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.solrevex.charts.configuration.ChartAxisConfiguration;
import com.solrevex.charts.configuration.ChartConfiguration;
import com.solrevex.charts.configuration.ChartGeneralConfiguration;
import com.solrevex.charts.configuration.ChartPlotConfiguration;
import com.solrevex.charts.configuration.ChartYAxisConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * The standard implementation of {@link ChartConfiguration}: one y axis and no plots when new.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChartConfigurationObject implements ChartConfiguration {

	private ChartAxisConfiguration xAxisConfiguration = new ChartAxisConfigurationObject();
	/**
	 * Wrapped in an ArrayList because a List.of list would throw on add or remove made through the
	 * getter.
	 */
	private List<ChartYAxisConfiguration> yAxisConfigurations = new ArrayList<>(List.of(new ChartYAxisConfigurationObject()));
	private ChartAxisConfiguration zAxisConfiguration = new ChartAxisConfigurationObject();
	private ChartAxisConfiguration colorAxisConfiguration = new ChartAxisConfigurationObject();
	private ChartGeneralConfiguration generalConfiguration = new ChartGeneralConfigurationObject();
	private ChartTooltipConfigurationObject tooltipConfiguration = new ChartTooltipConfigurationObject();
	private ChartLegendConfigurationObject legendConfiguration = new ChartLegendConfigurationObject();
	private ChartTitleConfigurationObject titleConfiguration = new ChartTitleConfigurationObject();
	private List<ChartPlotConfiguration> plotConfigurations = new ArrayList<>();

	@Override
	public ChartAxisConfiguration getXAxisConfiguration() {
		return xAxisConfiguration;
	}

	@Override
	public List<ChartYAxisConfiguration> getYAxisConfigurations() {
		// This is the stored list, so adding an axis to it adds it to the chart, unlike a plot's
		// columns, which come back copied.
		return yAxisConfigurations;
	}

	@Override
	public void setYAxisConfigurations(List<ChartYAxisConfiguration> yAxisConfigurations) {
		// Copying means later changes to the caller's list do not reach this configuration; a null
		// list throws NullPointerException.
		this.yAxisConfigurations = new ArrayList<>(yAxisConfigurations);
	}

	@Override
	public ChartAxisConfiguration getZAxisConfiguration() {
		return zAxisConfiguration;
	}

	@Override
	public ChartAxisConfiguration getColorAxisConfiguration() {
		return colorAxisConfiguration;
	}

	@Override
	public ChartGeneralConfiguration getGeneralConfiguration() {
		return generalConfiguration;
	}

	@Override
	public ChartTooltipConfigurationObject getTooltipConfiguration() {
		return tooltipConfiguration;
	}

	@Override
	public ChartLegendConfigurationObject getLegendConfiguration() {
		return legendConfiguration;
	}

	@Override
	public ChartTitleConfigurationObject getTitleConfiguration() {
		return titleConfiguration;
	}

	@Override
	public List<ChartPlotConfiguration> getPlotConfigurations() {
		// Also the stored list, so plots can be added, removed or reordered through it.
		return plotConfigurations;
	}

	@Override
	public void setPlotConfigurations(List<ChartPlotConfiguration> plotConfigurations) {
		this.plotConfigurations = new ArrayList<>(plotConfigurations);
	}
}
