/*
 * Stores one plot's settings as fields that Jackson maps to and from JSON. The column list and the
 * additional-column map are copied whenever they are read or written, so they change only through
 * their setters. The style, type-specific, tooltip and aggregation objects are returned as stored
 * and edited in place.
 */
package com.solrevex.charts.configuration.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.solrevex.charts.configuration.ChartPlotAggregationConfiguration;
import com.solrevex.charts.configuration.ChartPlotConfiguration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The standard implementation of {@link ChartPlotConfiguration}: a column plot of no columns,
 * unstacked, by default.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChartPlotConfigurationObject implements ChartPlotConfiguration {

	private String plotType = "column";
	private List<String> columns = new ArrayList<>();
	/**
	 * A LinkedHashMap keeps the parts in the order they were put in, and the copies made in the
	 * getter and setter keep the order of the map they copy.
	 */
	private Map<String, String> additionalColumns = new LinkedHashMap<>();
	private StackingType stackingType = StackingType.NONE;
	private ChartPlotStyleConfigurationObject styleConfiguration = new ChartPlotStyleConfigurationObject();
	private ChartTypeSpecificConfigurationObject typeSpecificConfiguration = new ChartTypeSpecificConfigurationObject();
	private ChartTooltipConfigurationObject tooltipConfiguration = new ChartTooltipConfigurationObject();
	private String yAxisId;
	/**
	 * Declared by its interface but filled with the standard implementation, so a new plot has an
	 * aggregation configuration ready to edit.
	 */
	private ChartPlotAggregationConfiguration aggregationConfiguration = new ChartPlotAggregationConfigurationObject();

	@Override
	public String getPlotType() {
		return plotType;
	}

	@Override
	public void setPlotType(String plotType) {
		this.plotType = plotType;
	}

	@Override
	public List<String> getColumns() {
		// Editing the returned list leaves the plot unchanged; to add a column, change the copy
		// and pass it to setColumns.
		return new ArrayList<>(columns);
	}

	@Override
	public void setColumns(List<String> columns) {
		this.columns = new ArrayList<>(columns);
	}

	@Override
	public Map<String, String> getAdditionalColumns() {
		return new LinkedHashMap<>(additionalColumns);
	}

	@Override
	public void setAdditionalColumns(Map<String, String> additionalColumns) {
		// A null map throws NullPointerException here, as a null list does in setColumns.
		this.additionalColumns = new LinkedHashMap<>(additionalColumns);
	}

	@Override
	public StackingType getStackingType() {
		return stackingType;
	}

	@Override
	public void setStackingType(StackingType stackingType) {
		this.stackingType = stackingType;
	}

	@Override
	public ChartPlotStyleConfigurationObject getStyleConfiguration() {
		return styleConfiguration;
	}

	@Override
	public ChartTypeSpecificConfigurationObject getTypeSpecificConfiguration() {
		return typeSpecificConfiguration;
	}

	@Override
	public ChartTooltipConfigurationObject getTooltipConfiguration() {
		return tooltipConfiguration;
	}

	@Override
	public String getYAxisId() {
		return yAxisId;
	}

	@Override
	public void setYAxisId(String yAxisId) {
		this.yAxisId = yAxisId;
	}

	@Override
	public ChartPlotAggregationConfiguration getAggregationConfiguration() {
		return aggregationConfiguration;
	}
}
