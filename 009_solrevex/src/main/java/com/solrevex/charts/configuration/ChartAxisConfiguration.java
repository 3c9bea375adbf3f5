package com.solrevex.charts.configuration;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.solrevex.charts.configuration.impl.ChartAxisConfigurationObject;
import com.solrevex.charts.configuration.impl.ChartAxisStyleConfigurationObject;

import java.util.List;

/**
 * One axis of a chart. A null minimum or maximum leaves the bound to the data.
 */
@JsonDeserialize(as = ChartAxisConfigurationObject.class)
public interface ChartAxisConfiguration {

	/**
	 * @return the data column shown on this axis, or null
	 */
	String getColumn();

	void setColumn(String column);

	ChartAxisStyleConfigurationObject getStyleConfiguration();

	boolean isLogarithmic();

	void setLogarithmic(boolean logarithmic);

	Double getMinValue();

	void setMinValue(Double minValue);

	Double getMaxValue();

	void setMaxValue(Double maxValue);

	/**
	 * @return the lines drawn across the plot at fixed values of this axis
	 */
	List<ChartPlotLineConfiguration> getPlotLines();

	void setPlotLines(List<ChartPlotLineConfiguration> plotLines);

}
