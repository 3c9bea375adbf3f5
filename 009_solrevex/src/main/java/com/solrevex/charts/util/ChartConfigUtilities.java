package com.solrevex.charts.util;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.solrevex.charts.configuration.ChartConfiguration;
import com.solrevex.charts.configuration.ChartPlotConfiguration;
import com.solrevex.charts.configuration.impl.ChartConfigurationObject;
import com.solrevex.charts.configuration.impl.ChartPlotConfigurationObject;

/**
 * Creates chart configurations, new or from their JSON, and writes them as JSON. The JSON holds
 * the fields of the configuration objects.
 */
public enum ChartConfigUtilities {

	INSTANCE;

	private final ObjectMapper mapper = new ObjectMapper().setVisibility(PropertyAccessor.ALL, Visibility.NONE)
			.setVisibility(PropertyAccessor.FIELD, Visibility.ANY);

	/**
	 * @return a configuration with one y axis and no plots
	 */
	public ChartConfiguration createEmptyChartConfiguration() {
		return new ChartConfigurationObject();
	}

	/**
	 * @param plotType
	 *            the plot type, such as "scatter"
	 * @return a plot configuration of that type and no columns
	 */
	public ChartPlotConfiguration createEmptyPlotConfiguration(String plotType) {
		ChartPlotConfiguration plotConfiguration = new ChartPlotConfigurationObject();
		plotConfiguration.setPlotType(plotType);
		return plotConfiguration;
	}

	/**
	 * @param json
	 *            a configuration written by {@link #createJsonFromConfiguration(ChartConfiguration)};
	 *            unknown keys are ignored and missing ones keep their defaults
	 * @return the configuration
	 * @throws JsonProcessingException
	 *             if the text is no such JSON
	 */
	public ChartConfiguration createConfigurationFromJson(String json) throws JsonProcessingException {
		return mapper.readValue(json, ChartConfiguration.class);
	}

	/**
	 * @param configuration
	 *            the configuration
	 * @return its JSON
	 */
	public String createJsonFromConfiguration(ChartConfiguration configuration) {
		try {
			return mapper.writeValueAsString(configuration);
		} catch (JsonProcessingException e) {
			throw new IllegalStateException("Cannot write the chart configuration", e);
		}
	}
}
