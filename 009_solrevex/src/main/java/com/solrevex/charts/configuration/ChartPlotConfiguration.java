package com.solrevex.charts.configuration;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.solrevex.charts.configuration.impl.ChartPlotConfigurationObject;
import com.solrevex.charts.configuration.impl.ChartPlotStyleConfigurationObject;
import com.solrevex.charts.configuration.impl.ChartTooltipConfigurationObject;
import com.solrevex.charts.configuration.impl.ChartTypeSpecificConfigurationObject;

import java.util.List;
import java.util.Map;

/**
 * One plot of a chart: its type, the data columns it draws (one series each) and how.
 */
@JsonDeserialize(as = ChartPlotConfigurationObject.class)
public interface ChartPlotConfiguration {

	/**
	 * How the series of a plot are stacked on each other.
	 */
	enum StackingType {
		NONE, STACK_VALUES, STACK_PERCENT
	}

	/**
	 * @return the plot type, such as "column", "scatter" or "heatmap"
	 */
	String getPlotType();

	void setPlotType(String plotType);

	/**
	 * @return the names of the data columns drawn by this plot
	 */
	List<String> getColumns();

	void setColumns(List<String> columns);

	/**
	 * Columns with a special part in the plot, by their part: "color" (colour of each point),
	 * "color_group" (one series per value), "bubble_size", "y_axis_column" (heatmap rows) and
	 * "3d_y_axis_column" (depth of three-dimensional plots).
	 *
	 * @return a copy of the map from part to column name
	 */
	Map<String, String> getAdditionalColumns();

	void setAdditionalColumns(Map<String, String> additionalColumns);

	StackingType getStackingType();

	void setStackingType(StackingType stackingType);

	ChartPlotStyleConfigurationObject getStyleConfiguration();

	/**
	 * @return settings only some plot types read, by key
	 */
	ChartTypeSpecificConfigurationObject getTypeSpecificConfiguration();

	ChartTooltipConfigurationObject getTooltipConfiguration();

	/**
	 * @return the id of the y axis this plot is drawn on; null for the first
	 */
	String getYAxisId();

	void setYAxisId(String yAxisId);

	ChartPlotAggregationConfiguration getAggregationConfiguration();

}
