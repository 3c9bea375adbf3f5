/*
 * Serves all x/y plot types from one class, with the plot type string choosing the suggestion
 * score and the suggested configuration while drawing is shared. addSeries first resolves the
 * additional columns. It then picks the series type and enables 3D options for scatter3d. Finally
 * it splits the rows by the split column and adds one series for every plotted column and split
 * value. Points take x from getXValue, so nominal x values collect in the context's x categories
 * as they first appear. A numerical colour column marks the context as needing a colour axis.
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
import java.util.Map;

/**
 * The plot types that draw points at x and y values: column, bar, line, area, scatter, bubble and
 * scatter3d. Each column of a plot is a series. The additional columns "color_group" (and a
 * nominal "color") split a series into one per value; a numerical "color" colours each point on
 * the colour axis; "bubble_size" (bubbles) and "3d_y_axis_column" (scatter3d) give a third value.
 */
public class XYPlotProvider extends PlotProvider {

	/**
	 * Keys into the plot's additional columns map; each value there is a column name resolved
	 * against the data.
	 */
	private static final String COLOR = "color";
	private static final String COLOR_GROUP = "color_group";
	private static final String BUBBLE_SIZE = "bubble_size";
	private static final String DEPTH = "3d_y_axis_column";

	public XYPlotProvider(String plotType) {
		super(plotType);
	}

	@Override
	public int getSuggestionScore(ChartData data) {
		int numerical = columns(data, ChartDataColumn::isNumerical).size();
		boolean dates = !columns(data, ChartDataColumn::isDateTime).isEmpty();
		boolean categories = !categoryColumns(data).isEmpty();
		switch (getPlotType()) {
			case "line":
				// Needs a date-time column for x and a numerical one for y; 90 makes line the
				// highest score here.
				return dates && numerical > 0 ? 90 : -1;
			case "area":
				return dates && numerical > 0 ? 50 : -1;
			case "column":
				// Needs a category column; with a numerical column to average it scores 80, else
				// 60 for counting rows.
				return categories ? (numerical > 0 ? 80 : 60) : -1;
			case "bar":
				return categories ? (numerical > 0 ? 70 : 55) : -1;
			case "scatter":
				// Scatter needs two numerical columns for x and y; bubble and scatter3d need a
				// third for size or depth.
				return numerical > 1 ? 75 : -1;
			case "bubble":
				return numerical > 2 ? 30 : -1;
			case "scatter3d":
				return numerical > 2 ? 10 : -1;
			default:
				return -1;
		}
	}

	/**
	 * Precondition: the lists indexed below must be as long as getSuggestionScore required, so
	 * call this only after a non-negative score; otherwise get throws IndexOutOfBoundsException.
	 */
	@Override
	public void fillChartConfigurationWithSuggestedDefaults(ChartConfiguration chartConfiguration, ChartData data) {
		List<ChartDataColumn> numerical = columns(data, ChartDataColumn::isNumerical);
		List<ChartDataColumn> dates = columns(data, ChartDataColumn::isDateTime);
		List<ChartDataColumn> categories = categoryColumns(data);
		ChartPlotConfiguration plot;
		switch (getPlotType()) {
			case "line":
			case "area":
				chartConfiguration.getXAxisConfiguration().setColumn(dates.get(0).getName());
				// No aggregation is enabled, so each row is one point on the date axis.
				addPlot(chartConfiguration, Collections.singletonList(numerical.get(0).getName()));
				break;
			case "column":
			case "bar":
				// one point per category: the average of a numerical column, else the count of rows
				String category = categories.get(0).getName();
				chartConfiguration.getXAxisConfiguration().setColumn(category);
				plot = addPlot(chartConfiguration,
						Collections.singletonList(numerical.isEmpty() ? category : numerical.get(0).getName()));
				plot.getAggregationConfiguration().setEnabled(true);
				plot.getAggregationConfiguration().setAggregationFunction(numerical.isEmpty() ? Aggregation.COUNT : Aggregation.AVERAGE);
				break;
			default:
				// Scatter, bubble and scatter3d take the first numerical column as x, the second
				// as y and the third as size or depth.
				chartConfiguration.getXAxisConfiguration().setColumn(numerical.get(0).getName());
				plot = addPlot(chartConfiguration, Collections.singletonList(numerical.get(1).getName()));
				Map<String, String> additional = plot.getAdditionalColumns();
				if ("bubble".equals(getPlotType())) {
					additional.put(BUBBLE_SIZE, numerical.get(2).getName());
				} else if ("scatter3d".equals(getPlotType())) {
					additional.put(DEPTH, numerical.get(2).getName());
				}
				// A nominal label column splits series by its values in addSeries; a numerical one
				// colours each point on the colour axis.
				if (data.getLabelColumn() != null) {
					additional.put(COLOR, data.getLabelColumn().getName());
				}
				plot.setAdditionalColumns(additional);
				break;
		}
	}

	@Override
	public void addSeries(PlotContext context, ChartPlotConfiguration plot, List<String> columns) {
		Map<String, String> additional = plot.getAdditionalColumns();
		ChartDataColumn color = column(context, additional.get(COLOR));
		ChartDataColumn split = column(context, additional.get(COLOR_GROUP));
		// An explicit colour_group wins; a nominal colour column is used only when none is set.
		if (split == null && color != null && color.isNominal()) {
			split = color;
		}
		ChartDataColumn colorValue = color != null && !color.isNominal() ? color : null;
		ChartDataColumn bubbleSize = column(context, additional.get(BUBBLE_SIZE));
		ChartDataColumn depth = column(context, additional.get(DEPTH));
		// A bubble_size column turns any of these types into bubble series, for instance a scatter
		// plot with bubble_size.
		String type = bubbleSize != null ? "bubble" : getPlotType();
		// The check uses the resolved type, so a scatter3d plot with bubble_size draws bubbles
		// without 3D options, which are set chart-wide for all series.
		if ("scatter3d".equals(type)) {
			ObjectNode options3d = context.getOptions().withObjectProperty("chart").putObject("options3d");
			options3d.put("enabled", true).put("alpha", 10).put("beta", 30).put("depth", 250);
		}

		// Without a split column, split returns one entry keyed "" holding all rows.
		Map<String, List<Integer>> splitRows = context.split(split, context.getAllRowIndices());
		// The index runs across all columns and splits and picks the colour modulo the style's
		// colours: with 3 colours, 2 columns × 2 splits get colours 0, 1, 2, 0.
		int index = 0;
		for (String columnName : columns) {
			ChartDataColumn column = context.getColumn(columnName);
			for (Map.Entry<String, List<Integer>> entry : splitRows.entrySet()) {
				// Columns a and b split by x and y give "a (x)", "a (y)", "b (x)", "b (y)"; a
				// single column gives just "x" and "y".
				String name = split == null ? columnName
						: columns.size() > 1 ? columnName + " (" + entry.getKey() + ")" : entry.getKey();
				ObjectNode series = context.addSeries(plot, type, name, index++);
				ArrayNode data = PlotContext.data(series);
				// Aggregation groups rows only within one split value, so each series aggregates
				// its own rows.
				for (List<Integer> point : context.points(plot, entry.getValue())) {
					ObjectNode node = data.addObject();
					PlotContext.put(node, "x", context.getXValue(plot, point));
					PlotContext.put(node, "y", context.getValue(plot, column, point));
					if (bubbleSize != null || depth != null) {
						// When both bubble size and depth are set, z comes from the bubble size.
						PlotContext.put(node, "z", context.getValue(plot, bubbleSize != null ? bubbleSize : depth, point));
					}
					if (colorValue != null) {
						PlotContext.put(node, "colorValue", context.getValue(plot, colorValue, point));
					}
				}
				if (colorValue != null) {
					series.put("colorKey", "colorValue");
					context.useColorAxis();
				}
			}
		}
	}

	/**
	 * A null name means the additional column is unset; a name absent from the data throws
	 * IllegalArgumentException via getColumn.
	 */
	private static ChartDataColumn column(PlotContext context, String name) {
		return name == null ? null : context.getColumn(name);
	}
}
