/*
 * Holds a line drawn at one axis value as three plain fields. A new line has no value and no
 * colour, and its type is LineType.SOLID, whose getDashStyle gives the Highcharts dash style
 * "Solid".
 */
package com.solrevex.charts.configuration.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.solrevex.charts.configuration.ChartPlotLineConfiguration;
import com.solrevex.charts.configuration.common.LineType;

/**
 * The standard implementation of {@link ChartPlotLineConfiguration}: a solid line by default.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChartPlotLineConfigurationObject implements ChartPlotLineConfiguration {

	/**
	 * Boxed, so a new line's value stays null until setValue is called.
	 */
	private Double value;
	private String color;
	private LineType lineType = LineType.SOLID;

	@Override
	public Double getValue() {
		return value;
	}

	@Override
	public void setValue(Double value) {
		this.value = value;
	}

	@Override
	public String getColor() {
		return color;
	}

	@Override
	public void setColor(String color) {
		this.color = color;
	}

	@Override
	public LineType getLineType() {
		return lineType;
	}

	@Override
	public void setLineType(LineType lineType) {
		this.lineType = lineType;
	}
}
