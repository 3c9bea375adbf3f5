/*
 * Builds one heatmap series whose cells are [x, y, value]. The plot's columns are the x categories
 * and the data rows the y categories, named by the "y_axis_column" entry or else by row index. The
 * cells are coloured on a colour axis. The categories and the colour-axis use are left on the
 * context for the axes to write.
 */
package com.solrevex.charts.plot.provider;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.solrevex.charts.configuration.ChartConfiguration;
import com.solrevex.charts.configuration.ChartPlotConfiguration;
import com.solrevex.charts.data.ChartData;
import com.solrevex.charts.data.ChartDataColumn;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Heatmaps: the plot's columns are the x categories, the rows of the data the y categories (named
 * by the additional column "y_axis_column", else by their index), and each cell is coloured by its
 * value on the colour axis.
 */
public class HeatmapPlotProvider extends PlotProvider {

	private static final String Y_AXIS_COLUMN = "y_axis_column";

	public HeatmapPlotProvider() {
		super("heatmap");
	}

	@Override
	public int getSuggestionScore(ChartData data) {
		// Needs at least two numerical columns and a category column to score 20; otherwise it
		// scores -1.
		return columns(data, ChartDataColumn::isNumerical).size() > 1 && !categoryColumns(data).isEmpty() ? 20 : -1;
	}

	@Override
	public void fillChartConfigurationWithSuggestedDefaults(ChartConfiguration chartConfiguration, ChartData data) {
		// All numerical columns become x categories, and the first category column names the rows.
		ChartPlotConfiguration plot = addPlot(chartConfiguration, columns(data, ChartDataColumn::isNumerical).stream()
				.map(ChartDataColumn::getName).collect(Collectors.toList()));
		Map<String, String> additional = plot.getAdditionalColumns();
		additional.put(Y_AXIS_COLUMN, categoryColumns(data).get(0).getName());
		plot.setAdditionalColumns(additional);
	}

	@Override
	public void addSeries(PlotContext context, ChartPlotConfiguration plot, List<String> columns) {
		String yColumnName = plot.getAdditionalColumns().get(Y_AXIS_COLUMN);
		ChartDataColumn yColumn = yColumnName == null ? null : context.getColumn(yColumnName);
		List<String> yCategories = new ArrayList<>();
		for (int row = 0; row < context.getRows().size(); row++) {
			// Without a y column, rows are named "0", "1" and so on.
			yCategories.add(yColumn == null ? String.valueOf(row) : context.getRows().get(row).getValueAsString(yColumn));
		}
		// The columns become the x categories and the row names the first y axis' categories,
		// which the axis code writes with no title.
		context.setXCategories(columns);
		context.setYCategories(yCategories);
		context.useColorAxis();
		// The series is named by its column only if there is just one column; otherwise the name
		// is empty.
		ArrayNode data = PlotContext.data(context.addSeries(plot, "heatmap", columns.size() == 1 ? columns.get(0) : "", 0));
		for (int x = 0; x < columns.size(); x++) {
			ChartDataColumn column = context.getColumn(columns.get(x));
			for (int y = 0; y < yCategories.size(); y++) {
				// Columns a and b over 3 rows give 6 cells; [1, 2, v] holds b's value in the third
				// row.
				data.addArray().add(x).add(y).add(PlotContext.number(context.getRows().get(y).getValue(column)));
			}
		}
	}
}
