/*
 * Draws a bell curve per column from a hidden scatter series holding the column's non-missing
 * values, which the bell curve series names as its base. Suggested whenever the data has a
 * numerical column, and then only for the first such column.
 */
package com.solrevex.charts.plot.provider;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solrevex.charts.configuration.ChartConfiguration;
import com.solrevex.charts.configuration.ChartPlotConfiguration;
import com.solrevex.charts.data.ChartData;
import com.solrevex.charts.data.ChartDataColumn;

import java.util.Collections;
import java.util.List;

/**
 * Bell curves: each column is drawn as the normal distribution of its values, computed by
 * Highcharts from a hidden series of those values.
 */
public class BellcurvePlotProvider extends PlotProvider {

	public BellcurvePlotProvider() {
		super("bellcurve");
	}

	@Override
	public int getSuggestionScore(ChartData data) {
		// Scores 25 if any numerical column exists, otherwise -1.
		return columns(data, ChartDataColumn::isNumerical).isEmpty() ? -1 : 25;
	}

	@Override
	public void fillChartConfigurationWithSuggestedDefaults(ChartConfiguration chartConfiguration, ChartData data) {
		addPlot(chartConfiguration, Collections.singletonList(columns(data, ChartDataColumn::isNumerical).get(0).getName()));
	}

	@Override
	public void addSeries(PlotContext context, ChartPlotConfiguration plot, List<String> columns) {
		int index = 0;
		for (String columnName : columns) {
			ChartDataColumn column = context.getColumn(columnName);
			// The id uses the current series count, so it is unique within the chart. For example,
			// the first column gives "bellcurve-base-0" and adds two series, so the next column
			// gives "bellcurve-base-2".
			String baseId = "bellcurve-base-" + context.getOptions().withArrayProperty("series").size();
			ObjectNode base = context.addSeries(plot, "scatter", columnName, index);
			// The base series only supplies values: it is hidden, kept out of the legend and
			// ignores the mouse.
			base.put("id", baseId).put("visible", false).put("showInLegend", false).put("enableMouseTracking", false);
			ArrayNode values = PlotContext.data(base);
			// Missing values (NaN) are dropped before they reach the base series.
			context.getRows().stream().mapToDouble(row -> row.getValue(column)).filter(v -> !Double.isNaN(v))
					.forEach(v -> values.add(PlotContext.number(v)));
			// Both series share the same index; the index only advances after the bell curve
			// series.
			context.addSeries(plot, "bellcurve", columnName, index++).put("baseSeries", baseId);
		}
	}
}
