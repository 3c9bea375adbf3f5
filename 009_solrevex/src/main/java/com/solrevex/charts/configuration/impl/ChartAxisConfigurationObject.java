/*
 * Holds one axis's settings as plain fields that Jackson maps to and from JSON, ignoring unknown
 * keys. A new axis names no column, is linear, has no fixed bounds and has no plot lines. The
 * style object is handed out as stored, while the plot-line list is copied both on the way in and
 * on the way out.
 */
package com.solrevex.charts.configuration.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.solrevex.charts.configuration.ChartAxisConfiguration;
import com.solrevex.charts.configuration.ChartPlotLineConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * The standard implementation of {@link ChartAxisConfiguration}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChartAxisConfigurationObject implements ChartAxisConfiguration {

	private String column;
	/**
	 * getStyleConfiguration returns this object itself, so callers change the axis style in place.
	 */
	private ChartAxisStyleConfigurationObject styleConfiguration = new ChartAxisStyleConfigurationObject();
	private boolean logarithmic;
	private Double minValue;
	private Double maxValue;
	/**
	 * Copied in getPlotLines and setPlotLines, so editing a returned list leaves the axis
	 * unchanged; pass the edited list back through setPlotLines.
	 */
	private List<ChartPlotLineConfiguration> plotLines = new ArrayList<>();

	@Override
	public String getColumn() {
		return column;
	}

	@Override
	public void setColumn(String column) {
		this.column = column;
	}

	@Override
	public ChartAxisStyleConfigurationObject getStyleConfiguration() {
		return styleConfiguration;
	}

	@Override
	public boolean isLogarithmic() {
		return logarithmic;
	}

	@Override
	public void setLogarithmic(boolean logarithmic) {
		this.logarithmic = logarithmic;
	}

	@Override
	public Double getMinValue() {
		return minValue;
	}

	@Override
	public void setMinValue(Double minValue) {
		this.minValue = minValue;
	}

	@Override
	public Double getMaxValue() {
		return maxValue;
	}

	@Override
	public void setMaxValue(Double maxValue) {
		this.maxValue = maxValue;
	}

	@Override
	public List<ChartPlotLineConfiguration> getPlotLines() {
		return new ArrayList<>(plotLines);
	}

	@Override
	public void setPlotLines(List<ChartPlotLineConfiguration> plotLines) {
		// A null list throws NullPointerException here.
		this.plotLines = new ArrayList<>(plotLines);
	}
}
