/*
 * Supplies the pie plot type. It scores data by whether some nominal column has few enough values
 * to serve as slices, and suggests a plot over such a column with aggregation on. It draws each
 * plotted column as one series whose points, grouped by PlotContext.points, become named slices.
 * Slice colours come from the plot's style as a per-series array.
 */
package com.solrevex.charts.plot.provider;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solrevex.charts.configuration.ChartConfiguration;
import com.solrevex.charts.configuration.ChartPlotConfiguration;
import com.solrevex.charts.configuration.common.Aggregation;
import com.solrevex.charts.data.ChartData;
import com.solrevex.charts.data.ChartDataColumn;

import java.util.Collections;
import java.util.List;

/**
 * Pie plots: each column is a pie of its own, whose slices are named by the x column.
 */
public class PiePlotProvider extends PlotProvider {

	/** Nominal columns with at most this many values are suggested as slices. */
	private static final int MAX_SUGGESTED_SLICES = 10;

	public PiePlotProvider() {
		super("pie");
	}

	@Override
	public boolean isOneChartPerColumn() {
		return true;
	}

	@Override
	public int getSuggestionScore(ChartData data) {
		// The 40 ranks pie below area (50) and above bubble (30) in the suggestions, and -1 keeps
		// it out when no nominal column is small enough.
		return slices(data).isEmpty() ? -1 : 40;
	}

	private static List<ChartDataColumn> slices(ChartData data) {
		// The limit of 10 is tighter than the 30 of categoryColumns, so a column with 20 values
		// can be suggested for column charts but not for pies.
		return columns(data, c -> c.isNominal() && c.getStatistics().distinctNominalCountNotAbove(MAX_SUGGESTED_SLICES));
	}

	/**
	 * Precondition: slices(data) must be non-empty, as getSuggestionScore requires, or get(0)
	 * throws.
	 */
	@Override
	public void fillChartConfigurationWithSuggestedDefaults(ChartConfiguration chartConfiguration, ChartData data) {
		// the sum of a numerical column per slice, else the count of rows
		String slice = slices(data).get(0).getName();
		List<ChartDataColumn> numerical = columns(data, ChartDataColumn::isNumerical);
		chartConfiguration.getXAxisConfiguration().setColumn(slice);
		// Without a numerical column the slice column itself is plotted with COUNT, and getValue
		// counts each present nominal value as 1: rows A, B, A give slices A=2 and B=1.
		ChartPlotConfiguration plot = addPlot(chartConfiguration,
				Collections.singletonList(numerical.isEmpty() ? slice : numerical.get(0).getName()));
		plot.getAggregationConfiguration().setEnabled(true);
		plot.getAggregationConfiguration().setAggregationFunction(numerical.isEmpty() ? Aggregation.COUNT : Aggregation.SUM);
	}

	@Override
	public void addSeries(PlotContext context, ChartPlotConfiguration plot, List<String> columns) {
		for (String columnName : columns) {
			ChartDataColumn column = context.getColumn(columnName);
			ObjectNode series = context.addSeries(plot, "pie", columnName, 0);
			// addSeries sets one colour for index 0, which would paint every slice alike, so it is
			// dropped for the per-slice "colors" array.
			series.remove("color");
			String[] colors = plot.getStyleConfiguration().getColors();
			if (colors != null && colors.length > 0) {
				ArrayNode sliceColors = series.putArray("colors");
				for (String color : colors) {
					sliceColors.add(color);
				}
			}
			ArrayNode data = PlotContext.data(series);
			for (List<Integer> point : context.points(plot, context.getAllRowIndices())) {
				ObjectNode node = data.addObject();
				node.put("name", context.getXLabel(plot, point));
				PlotContext.put(node, "y", context.getValue(plot, column, point));
			}
		}
	}
}
