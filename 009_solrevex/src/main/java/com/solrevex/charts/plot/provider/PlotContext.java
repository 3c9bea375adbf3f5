package com.solrevex.charts.plot.provider;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.DoubleNode;
import com.fasterxml.jackson.databind.node.LongNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solrevex.charts.configuration.ChartConfiguration;
import com.solrevex.charts.configuration.ChartPlotAggregationConfiguration;
import com.solrevex.charts.configuration.ChartPlotConfiguration;
import com.solrevex.charts.configuration.ChartYAxisConfiguration;
import com.solrevex.charts.configuration.impl.ChartPlotStyleConfigurationObject;
import com.solrevex.charts.data.ChartData;
import com.solrevex.charts.data.ChartDataColumn;
import com.solrevex.charts.data.ChartDataRow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * One chart while its Highcharts options are built: the configuration and data it is built from,
 * the options, and the x and y categories its plots collect.
 */
public class PlotContext {

	/** The text of a missing value in chart data. */
	private static final String MISSING_VALUE = "?";

	private final ChartConfiguration configuration;
	private final ChartData data;
	private final ObjectNode options;
	private final List<ChartDataRow> rows;
	private final ChartDataColumn xColumn;
	private List<String> xCategories = new ArrayList<>();
	private List<String> yCategories;
	private boolean colorAxisUsed;

	/**
	 * @param configuration
	 *            the chart's configuration
	 * @param data
	 *            the data
	 * @param options
	 *            the chart's Highcharts options, to which the series are added
	 */
	public PlotContext(ChartConfiguration configuration, ChartData data, ObjectNode options) {
		this.configuration = configuration;
		this.data = data;
		this.options = options;
		this.rows = IntStream.range(0, data.size()).mapToObj(data::getRow).collect(Collectors.toList());
		String xColumnName = configuration.getXAxisConfiguration().getColumn();
		this.xColumn = xColumnName == null ? null : getColumn(xColumnName);
	}

	public ChartConfiguration getConfiguration() {
		return configuration;
	}

	public ObjectNode getOptions() {
		return options;
	}

	/**
	 * @return the column of the name
	 * @throws IllegalArgumentException
	 *             if the data has no such column
	 */
	public ChartDataColumn getColumn(String name) {
		ChartDataColumn column = data.getColumn(name);
		if (column == null) {
			throw new IllegalArgumentException("The data has no column '" + name + "'");
		}
		return column;
	}

	/**
	 * @return the x axis column, or null if the row index is the x value
	 */
	public ChartDataColumn getXColumn() {
		return xColumn;
	}

	public List<ChartDataRow> getRows() {
		return rows;
	}

	/**
	 * @return the indices of all rows
	 */
	public List<Integer> getAllRowIndices() {
		return IntStream.range(0, rows.size()).boxed().collect(Collectors.toList());
	}

	/**
	 * @return the x value of the row: its index without an x column, the index of its category for
	 *         a nominal x column (categories are added as they first appear), else its value
	 */
	public double getXValue(int row) {
		if (xColumn == null) {
			return row;
		}
		if (xColumn.isNominal()) {
			return category(xCategories, rows.get(row).getValueAsString(xColumn));
		}
		return rows.get(row).getValue(xColumn);
	}

	/**
	 * @return the x value of a point: that of its first row, or, when the plot groups its rows by
	 *         other columns than the x column, the category of its group's values
	 */
	public double getXValue(ChartPlotConfiguration plot, List<Integer> point) {
		return isGroupedApartFromX(plot) ? category(xCategories, getXLabel(plot, point)) : getXValue(point.get(0));
	}

	/**
	 * @return the text of the row's x value: its index without an x column
	 */
	public String getXLabel(int row) {
		return xColumn == null ? String.valueOf(row) : rows.get(row).getValueAsString(xColumn);
	}

	/**
	 * @return the text of a point's x value: that of its first row, or, when the plot groups its rows
	 *         by other columns than the x column, its group's values
	 */
	public String getXLabel(ChartPlotConfiguration plot, List<Integer> point) {
		if (!isGroupedApartFromX(plot)) {
			return getXLabel(point.get(0));
		}
		return plot.getAggregationConfiguration().getGroupByColumns().stream()
				.map(name -> rows.get(point.get(0)).getValueAsString(getColumn(name))).collect(Collectors.joining(", "));
	}

	private boolean isGroupedApartFromX(ChartPlotConfiguration plot) {
		List<String> groupBy = plot.getAggregationConfiguration().getGroupByColumns();
		return plot.getAggregationConfiguration().isEnabled() && !groupBy.isEmpty()
				&& (xColumn == null || !groupBy.equals(List.of(xColumn.getName())));
	}

	/**
	 * @return the index of the category in the list, added at its end if new
	 */
	public static int category(List<String> categories, String category) {
		int index = categories.indexOf(category);
		if (index < 0) {
			categories.add(category);
			index = categories.size() - 1;
		}
		return index;
	}

	public List<String> getXCategories() {
		return xCategories;
	}

	/**
	 * Replaces the categories of the x axis, for plots whose x values are not those of the x
	 * column.
	 */
	public void setXCategories(List<String> categories) {
		this.xCategories = categories;
	}

	public List<String> getYCategories() {
		return yCategories;
	}

	public void setYCategories(List<String> categories) {
		this.yCategories = categories;
	}

	/**
	 * Marks that the chart needs a colour axis.
	 */
	public void useColorAxis() {
		colorAxisUsed = true;
	}

	public boolean isColorAxisUsed() {
		return colorAxisUsed;
	}

	/**
	 * Splits rows by the value of a column, in order of first appearance.
	 *
	 * @param column
	 *            the column, or null for no split
	 * @return the row indices by value; without a column one entry "" with all rows
	 */
	public Map<String, List<Integer>> split(ChartDataColumn column, List<Integer> indices) {
		Map<String, List<Integer>> groups = new LinkedHashMap<>();
		for (int index : indices) {
			String key = column == null ? "" : rows.get(index).getValueAsString(column);
			groups.computeIfAbsent(key, k -> new ArrayList<>()).add(index);
		}
		return groups;
	}

	/**
	 * Groups rows into data points. Without aggregation each row is a point of its own. With it,
	 * the rows with the same values in the group-by columns (the x column if none are given) make
	 * one point.
	 *
	 * @return the row indices of each point
	 */
	public List<List<Integer>> points(ChartPlotConfiguration plot, List<Integer> indices) {
		ChartPlotAggregationConfiguration aggregation = plot.getAggregationConfiguration();
		if (!aggregation.isEnabled()) {
			return indices.stream().map(Collections::singletonList).collect(Collectors.toList());
		}
		List<ChartDataColumn> groupBy = new ArrayList<>();
		aggregation.getGroupByColumns().forEach(name -> groupBy.add(getColumn(name)));
		if (groupBy.isEmpty() && xColumn != null) {
			groupBy.add(xColumn);
		}
		Map<List<String>, List<Integer>> groups = new LinkedHashMap<>();
		for (int index : indices) {
			List<String> key = groupBy.stream().map(c -> rows.get(index).getValueAsString(c)).collect(Collectors.toList());
			groups.computeIfAbsent(key, k -> new ArrayList<>()).add(index);
		}
		return new ArrayList<>(groups.values());
	}

	/**
	 * @return the value of the column for a point: the aggregated value of its rows when the plot
	 *         aggregates, else the value of its row (NaN for nominal or missing values)
	 */
	public double getValue(ChartPlotConfiguration plot, ChartDataColumn column, List<Integer> point) {
		ChartPlotAggregationConfiguration aggregation = plot.getAggregationConfiguration();
		if (!aggregation.isEnabled()) {
			return column.isNominal() ? Double.NaN : rows.get(point.get(0)).getValue(column);
		}
		double[] values = point.stream().mapToDouble(index -> {
			ChartDataRow row = rows.get(index);
			if (!column.isNominal()) {
				return row.getValue(column);
			}
			// nominal values only count: present ones as 1
			return MISSING_VALUE.equals(row.getValueAsString(column)) ? Double.NaN : 1;
		}).toArray();
		return aggregation.getAggregationFunction().aggregate(values, aggregation.getAggregationParameter());
	}

	/**
	 * Adds a series of the plot to the chart, styled as the plot says.
	 *
	 * @param plot
	 *            the plot
	 * @param type
	 *            the Highcharts series type
	 * @param name
	 *            the series name
	 * @param index
	 *            the index of the series within the plot, which picks its colour
	 * @return the series, to which the caller adds the data
	 */
	public ObjectNode addSeries(ChartPlotConfiguration plot, String type, String name, int index) {
		ObjectNode series = options.withArrayProperty("series").addObject();
		series.put("type", type);
		series.put("name", name);
		ChartPlotStyleConfigurationObject style = plot.getStyleConfiguration();
		if (style.getColors() != null && style.getColors().length > 0) {
			series.put("color", style.getColors()[index % style.getColors().length]);
		}
		ObjectNode marker = series.putObject("marker");
		if (style.getMarkersEnabled() != null) {
			marker.put("enabled", style.getMarkersEnabled());
		}
		if (style.getMarkerSize() != null) {
			marker.put("radius", style.getMarkerSize());
		}
		if (style.getMarkerFillOpacity() != null) {
			marker.put("fillOpacity", style.getMarkerFillOpacity());
		}
		series.put("yAxis", yAxisIndex(plot.getYAxisId()));
		switch (plot.getStackingType()) {
			case STACK_VALUES:
				series.put("stacking", "normal");
				break;
			case STACK_PERCENT:
				series.put("stacking", "percent");
				break;
			default:
				break;
		}
		if (plot.getTooltipConfiguration().getValueSuffix() != null) {
			series.putObject("tooltip").put("valueSuffix", plot.getTooltipConfiguration().getValueSuffix());
		}
		return series;
	}

	/**
	 * @return the index of the y axis with the id, 0 if there is none
	 */
	private int yAxisIndex(String id) {
		List<ChartYAxisConfiguration> axes = configuration.getYAxisConfigurations();
		for (int i = 0; i < axes.size(); i++) {
			if (axes.get(i).getId() != null && axes.get(i).getId().equals(id)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * @return the value as JSON: null for NaN, without decimals if it is whole
	 */
	public static JsonNode number(double value) {
		if (Double.isNaN(value)) {
			return NullNode.getInstance();
		}
		return value == Math.rint(value) && Math.abs(value) < 1e15 ? LongNode.valueOf((long) value) : DoubleNode.valueOf(value);
	}

	/**
	 * Puts the value into the point as {@link #number(double)} gives it.
	 */
	public static void put(ObjectNode point, String key, double value) {
		point.set(key, number(value));
	}

	/**
	 * @return the data array of the series
	 */
	public static ArrayNode data(ObjectNode series) {
		return series.putArray("data");
	}
}
