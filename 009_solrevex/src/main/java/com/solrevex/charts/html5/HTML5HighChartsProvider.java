/*
 * Builds the Highcharts options for a configuration and its data. Plots are sorted into those
 * sharing one chart and those drawn alone: maps get one chart per plot, per-column types one chart
 * per column. For each chart, createOptions writes the general options, then each plot's provider
 * adds series through a PlotContext that wraps those options. After that, addAxes reads what the
 * providers left on the context. The options are then serialised to JSON text and stored in the
 * container together with the providers' scripts and the point-click script.
 */
package com.solrevex.charts.html5;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solrevex.charts.configuration.ChartAxisConfiguration;
import com.solrevex.charts.configuration.ChartConfiguration;
import com.solrevex.charts.configuration.ChartPlotConfiguration;
import com.solrevex.charts.configuration.ChartPlotLineConfiguration;
import com.solrevex.charts.configuration.ChartYAxisConfiguration;
import com.solrevex.charts.configuration.impl.ChartAxisStyleConfigurationObject;
import com.solrevex.charts.configuration.impl.ChartTextStyleObject;
import com.solrevex.charts.data.ChartData;
import com.solrevex.charts.plot.provider.PlotContext;
import com.solrevex.charts.plot.provider.PlotProvider;
import com.solrevex.charts.plot.util.PlotConfigUtilities;
import com.solrevex.charts.util.ChartConfigUtilities;
import com.solrevex.charts.util.HTML5AdditionalScripts;
import com.solrevex.charts.util.HTML5ChartDescriptionContainer;
import com.solrevex.tools.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Turns a chart configuration and chart data into Highcharts charts: the options of each chart as
 * JSON and the scripts it needs. All plots of a configuration share one chart, except maps and
 * pies, of which each column is a chart of its own.
 */
public class HTML5HighChartsProvider {

	/**
	 * Run once a chart is drawn: a click on a point goes to the Java object "rm_chart" with the
	 * chart's index (from the id of its div), the series name, x (the category, if any), y, z and
	 * the point's other simple options.
	 */
	private static final HTML5AdditionalScripts POINT_CLICK_SCRIPT = new HTML5AdditionalScripts(
			"chart.update({plotOptions: {series: {cursor: 'pointer', point: {events: {click: function () {"
					+ "var p = this, props = {};"
					+ "Object.keys(p.options).forEach(function (k) { var v = p.options[k];"
					+ " if (['x', 'y', 'z'].indexOf(k) < 0 && v !== null && typeof v !== 'object') { props[k] = String(v); } });"
					+ "if (window.rm_chart) { window.rm_chart.chartClicked(chart.renderTo.id.replace('html5chart', ''),"
					+ " p.series.name, String(p.category !== undefined ? p.category : p.x), String(p.y),"
					+ " p.z === undefined ? '' : String(p.z), props); }"
					+ "}}}}}}, true);",
			HTML5AdditionalScripts.Position.DURING_CALLBACK);

	/**
	 * Only a Boolean TRUE under this key counts, so the text "true" leaves export on.
	 */
	private static final String EXPORT_DISABLED = "hidden-flag-export-disabled";

	/**
	 * Creates the empty option trees; nodes are built fresh for each chart.
	 */
	private final ObjectMapper mapper = new ObjectMapper();

	/**
	 * @param data
	 *            the data
	 * @param includeMaps
	 *            whether a map may be suggested
	 * @param plotTypes
	 *            the plot types that may be suggested, null for all
	 * @return a configuration with the plot best suited to the data, or without plots if none suits
	 */
	public ChartConfiguration createSuggestedDefaultConfiguration(ChartData data, boolean includeMaps, List<String> plotTypes) {
		// Starts from an empty configuration so that no suggestion at all still returns something
		// usable.
		ChartConfiguration configuration = ChartConfigUtilities.INSTANCE.createEmptyChartConfiguration();
		List<PlotProvider> providers = PlotConfigUtilities.INSTANCE.getSuggestedDefaultPlotProvider(data, 1, includeMaps, null,
				plotTypes);
		// Only the first provider returned fills the configuration; with none, it stays without
		// plots.
		if (!providers.isEmpty()) {
			providers.get(0).fillChartConfigurationWithSuggestedDefaults(configuration, data);
		}
		return configuration;
	}

	/**
	 * @param configuration
	 *            the configuration
	 * @param data
	 *            the data
	 * @return the charts the configuration draws from the data
	 * @throws IllegalArgumentException
	 *             if a plot type is unknown or a column missing from the data
	 */
	public HTML5ChartDescriptionContainer createChartDescription(ChartConfiguration configuration, ChartData data) {
		// Shared plots draw into one common chart; own plots each get one or more charts of their
		// own.
		List<ChartPlotConfiguration> shared = new ArrayList<>();
		List<ChartPlotConfiguration> own = new ArrayList<>();
		for (ChartPlotConfiguration plot : configuration.getPlotConfigurations()) {
			PlotProvider provider = provider(plot);
			(provider.isMap() || provider.isOneChartPerColumn() ? own : shared).add(plot);
		}
		// The container is a "map" only if every plot is a map. A map next to a line plot, or next
		// to a per-column plot, makes it a "chart".
		boolean maps = shared.isEmpty() && !own.isEmpty() && own.stream().allMatch(plot -> provider(plot).isMap());
		HTML5ChartDescriptionContainer container = new HTML5ChartDescriptionContainer(maps ? "map" : "chart");
		// The shared chart comes first, then the own charts in plot order.
		if (!shared.isEmpty()) {
			addChart(container, configuration, data, shared, null);
		}
		for (ChartPlotConfiguration plot : own) {
			if (provider(plot).isMap()) {
				addChart(container, configuration, data, Collections.singletonList(plot), null);
			} else {
				// A per-column plot with columns a, b and c yields three charts, each holding the
				// series of one column.
				for (String column : plot.getColumns()) {
					addChart(container, configuration, data, Collections.singletonList(plot), column);
				}
			}
		}
		return container;
	}

	/**
	 * An unknown type throws instead of being skipped, so one bad plot fails the whole
	 * description.
	 */
	private static PlotProvider provider(ChartPlotConfiguration plot) {
		PlotProvider provider = PlotConfigUtilities.INSTANCE.getPlotProvider(plot.getPlotType());
		if (provider == null) {
			throw new IllegalArgumentException("Unknown plot type '" + plot.getPlotType() + "'");
		}
		return provider;
	}

	/**
	 * Adds a chart of the plots; only the given column of the plot, if one is given.
	 */
	private void addChart(HTML5ChartDescriptionContainer container, ChartConfiguration configuration, ChartData data,
			List<ChartPlotConfiguration> plots, String onlyColumn) {
		// The options are created first so that the providers write their series into them through
		// the context.
		ObjectNode options = createOptions(configuration, plots);
		PlotContext context = new PlotContext(configuration, data, options);
		Set<HTML5AdditionalScripts> scripts = new LinkedHashSet<>();
		for (ChartPlotConfiguration plot : plots) {
			PlotProvider provider = provider(plot);
			// A given column narrows the plot to that column; null keeps all of its columns.
			provider.addSeries(context, plot, onlyColumn != null ? Collections.singletonList(onlyColumn) : plot.getColumns());
			scripts.addAll(provider.getAdditionalScripts());
		}
		// Axes come after the series because the providers set the x column, the categories and
		// the colour-axis use that addAxes reads.
		addAxes(context, plots);
		// The click script is added to every chart, after the providers' own scripts.
		scripts.add(POINT_CLICK_SCRIPT);
		container.addChart(options.toString(), scripts);
	}

	private ObjectNode createOptions(ChartConfiguration configuration, List<ChartPlotConfiguration> plots) {
		ObjectNode options = mapper.createObjectNode();
		ObjectNode chart = options.putObject("chart");
		switch (configuration.getGeneralConfiguration().getZoomType()) {
			case X:
				chart.put("zoomType", "x");
				break;
			case Y:
				chart.put("zoomType", "y");
				break;
			case XY:
				chart.put("zoomType", "xy");
				break;
			// Any other zoom type leaves zoomType out, so the chart does not zoom.
			default:
				break;
		}
		// A disabled title or a missing title text writes a null text, which hides the title.
		boolean titled = configuration.getTitleConfiguration().isEnabled() && configuration.getTitleConfiguration().getTitle() != null;
		options.putObject("title").put("text", titled ? configuration.getTitleConfiguration().getTitle() : null);
		options.putObject("credits").put("enabled", false);
		// Dates are shown in the preferred time zone rather than in the browser's.
		options.putObject("time").put("timezone", Tools.getPreferredTimeZone().getID());

		ObjectNode legend = options.putObject("legend").put("enabled", configuration.getLegendConfiguration().isEnabled());
		legend.putObject("title").put("text", configuration.getLegendConfiguration().getTitle());
		putStyle(legend.putObject("itemStyle"), configuration.getLegendConfiguration().getStyle());

		options.putObject("tooltip").put("enabled", configuration.getTooltipConfiguration().isEnabled())
				.put("shared", configuration.getTooltipConfiguration().isShared())
				.put("valueSuffix", configuration.getTooltipConfiguration().getValueSuffix());

		// If any plot of the chart sets the flag, export is disabled for the whole shared chart.
		boolean exportDisabled = plots.stream()
				.anyMatch(plot -> Boolean.TRUE.equals(plot.getTypeSpecificConfiguration().getValue(EXPORT_DISABLED)));
		// Export is kept from falling back to the Highcharts export server.
		options.putObject("exporting").put("enabled", !exportDisabled).put("fallbackToExportServer", false);
		// A threshold of 0 lifts Highcharts' limit on the number of points per series.
		options.putObject("plotOptions").putObject("series").put("turboThreshold", 0);
		// Starts the series array empty; the providers append to it.
		options.putArray("series");
		return options;
	}

	private void addAxes(PlotContext context, List<ChartPlotConfiguration> plots) {
		ChartConfiguration configuration = context.getConfiguration();
		ObjectNode options = context.getOptions();

		// The x axis is titled by the x column's name, or gets no title if there is no x column.
		ObjectNode xAxis = axis(options.putObject("xAxis"), configuration.getXAxisConfiguration(),
				context.getXColumn() == null ? null : context.getXColumn().getName());
		// Categories set by a provider take precedence over the datetime type. Datetime is only
		// used for a date-time x column on a linear axis.
		if (!context.getXCategories().isEmpty()) {
			strings(xAxis.putArray("categories"), context.getXCategories());
		} else if (context.getXColumn() != null && context.getXColumn().isDateTime() && !configuration.getXAxisConfiguration().isLogarithmic()) {
			xAxis.put("type", "datetime");
		}

		ArrayNode yAxes = options.putArray("yAxis");
		List<ChartYAxisConfiguration> yAxisConfigurations = configuration.getYAxisConfigurations();
		for (int i = 0; i < yAxisConfigurations.size(); i++) {
			ChartYAxisConfiguration yAxisConfiguration = yAxisConfigurations.get(i);
			boolean first = i == 0;
			// Titles each y axis with the distinct columns of its plots; plots without an axis id
			// count for the first axis. Plots (p, q) unbound and (q, r) on the first axis give "p,
			// q, r".
			String title = plots.stream()
					.filter(plot -> yAxisConfiguration.getId().equals(plot.getYAxisId()) || first && plot.getYAxisId() == null)
					.flatMap(plot -> plot.getColumns().stream()).distinct().collect(Collectors.joining(", "));
			ObjectNode yAxis = axis(yAxes.addObject(), yAxisConfiguration, title.isEmpty() ? null : title);
			// Every axis but the first is drawn on the opposite side.
			yAxis.put("id", yAxisConfiguration.getId()).put("opposite", !first);
			// Only the first axis takes row categories, which heatmaps set.
			if (first && context.getYCategories() != null) {
				// the rows of a heatmap, not its columns
				yAxis.withObjectProperty("title").putNull("text");
				strings(yAxis.putArray("categories"), context.getYCategories());
			}
		}

		// A z axis is added only when a provider turned on 3D options; its title is the first
		// plot's "3d_y_axis_column" entry.
		if (options.path("chart").has("options3d")) {
			String depthColumn = plots.stream().map(plot -> plot.getAdditionalColumns().get("3d_y_axis_column"))
					.filter(c -> c != null).findFirst().orElse(null);
			axis(options.putObject("zAxis"), configuration.getZAxisConfiguration(), depthColumn);
		}
		// A colour axis is added only if a provider asked for one; unset bounds are left for
		// Highcharts to pick.
		if (context.isColorAxisUsed()) {
			ChartAxisConfiguration colorAxis = configuration.getColorAxisConfiguration();
			ObjectNode node = options.putObject("colorAxis");
			if (colorAxis.getMinValue() != null) {
				node.put("min", colorAxis.getMinValue());
			}
			if (colorAxis.getMaxValue() != null) {
				node.put("max", colorAxis.getMaxValue());
			}
		}
	}

	/**
	 * Writes the axis' options into the node. Label formats may name the value {y}, as in "{y}%".
	 */
	private static ObjectNode axis(ObjectNode node, ChartAxisConfiguration axis, String title) {
		// The format "{y}%" becomes "{value}%", the placeholder that Highcharts axis labels use.
		ChartAxisStyleConfigurationObject style = axis.getStyleConfiguration();
		ObjectNode titleNode = node.putObject("title").put("text", title);
		putStyle(titleNode.putObject("style"), style.getTitleStyle());
		node.put("visible", style.isVisible());
		ObjectNode labels = node.putObject("labels").put("enabled", style.getLabelConfiguration().isEnabled());
		if (style.getLabelConfiguration().getFormat() != null) {
			labels.put("format", style.getLabelConfiguration().getFormat().replace("{y}", "{value}"));
		}
		putStyle(labels.putObject("style"), style.getLabelConfiguration().getStyle());
		// Only bounds that are set are written, so unset ones follow the data.
		if (axis.getMinValue() != null) {
			node.put("min", axis.getMinValue());
		}
		if (axis.getMaxValue() != null) {
			node.put("max", axis.getMaxValue());
		}
		if (axis.isLogarithmic()) {
			node.put("type", "logarithmic");
		}
		// Each plot line is drawn 1 pixel wide, with a dash style taken from its line type.
		ArrayNode plotLines = node.putArray("plotLines");
		for (ChartPlotLineConfiguration line : axis.getPlotLines()) {
			ObjectNode lineNode = plotLines.addObject().put("value", line.getValue()).put("color", line.getColor()).put("width", 1);
			lineNode.put("dashStyle", line.getLineType().getDashStyle());
		}
		return node;
	}

	private static void putStyle(ObjectNode node, ChartTextStyleObject style) {
		// Only bold text and a colour are written; other values keep Highcharts' defaults.
		if (style.isBold()) {
			node.put("fontWeight", "bold");
		}
		if (style.getColor() != null) {
			node.put("color", style.getColor());
		}
	}

	private static void strings(ArrayNode array, List<String> values) {
		values.forEach(array::add);
	}
}
