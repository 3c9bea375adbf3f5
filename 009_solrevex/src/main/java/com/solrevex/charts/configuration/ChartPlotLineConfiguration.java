package com.solrevex.charts.configuration;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.solrevex.charts.configuration.common.LineType;
import com.solrevex.charts.configuration.impl.ChartPlotLineConfigurationObject;

/**
 * A line drawn across the plot at a fixed value of an axis.
 */
@JsonDeserialize(as = ChartPlotLineConfigurationObject.class)
public interface ChartPlotLineConfiguration {

	Double getValue();

	void setValue(Double value);

	/**
	 * @return a CSS colour, such as "#ff0000" or "rgba(0,0,0,0.5)"
	 */
	String getColor();

	void setColor(String color);

	LineType getLineType();

	void setLineType(LineType lineType);

}
