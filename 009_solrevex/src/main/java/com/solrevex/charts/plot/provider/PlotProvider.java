package com.solrevex.charts.plot.provider;

import com.solrevex.charts.configuration.ChartConfiguration;
import com.solrevex.charts.configuration.ChartPlotConfiguration;
import com.solrevex.charts.data.ChartData;
import com.solrevex.charts.data.ChartDataColumn;
import com.solrevex.charts.util.ChartConfigUtilities;
import com.solrevex.charts.util.HTML5AdditionalScripts;

import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * One plot type: it suggests a configuration for data, and draws the series of a plot of its type
 * into a chart.
 */
public abstract class PlotProvider {

	/** Nominal columns with at most this many values are suggested as categories. */
	protected static final int MAX_SUGGESTED_CATEGORIES = 30;

	private final String plotType;

	protected PlotProvider(String plotType) {
		this.plotType = plotType;
	}

	/**
	 * @return the plot type, such as "column"
	 */
	public String getPlotType() {
		return plotType;
	}

	/**
	 * @return true for map types, whose charts are maps
	 */
	public boolean isMap() {
		return false;
	}

	/**
	 * @return true if every column of a plot of this type is drawn as a chart of its own
	 */
	public boolean isOneChartPerColumn() {
		return false;
	}

	/**
	 * @param data
	 *            the data
	 * @return how well this plot type suits the data, higher is better; negative if not at all
	 */
	public abstract int getSuggestionScore(ChartData data);

	/**
	 * Adds a plot of this type, and the x axis column it needs, to the configuration, chosen to suit
	 * the data.
	 *
	 * @param chartConfiguration
	 *            the configuration to fill
	 * @param data
	 *            the data
	 */
	public abstract void fillChartConfigurationWithSuggestedDefaults(ChartConfiguration chartConfiguration, ChartData data);

	/**
	 * Draws the series of the given columns of the plot into the chart of the context.
	 *
	 * @param context
	 *            the chart being built
	 * @param plot
	 *            a plot of this type
	 * @param columns
	 *            its columns drawn into this chart
	 */
	public abstract void addSeries(PlotContext context, ChartPlotConfiguration plot, List<String> columns);

	/**
	 * @return the scripts a chart with a plot of this type needs
	 */
	public List<HTML5AdditionalScripts> getAdditionalScripts() {
		return Collections.emptyList();
	}

	/**
	 * @return a new plot configuration of this type, added to the configuration
	 */
	protected ChartPlotConfiguration addPlot(ChartConfiguration chartConfiguration, List<String> columns) {
		ChartPlotConfiguration plot = ChartConfigUtilities.INSTANCE.createEmptyPlotConfiguration(plotType);
		plot.setColumns(columns);
		List<ChartPlotConfiguration> plots = chartConfiguration.getPlotConfigurations();
		plots.add(plot);
		chartConfiguration.setPlotConfigurations(plots);
		return plot;
	}

	/**
	 * @return the columns of the data that match, regular ones before special ones
	 */
	protected static List<ChartDataColumn> columns(ChartData data, Predicate<ChartDataColumn> filter) {
		return data.getAllColumns().stream().filter(filter)
				.sorted((a, b) -> Boolean.compare(a.isSpecial(), b.isSpecial())).collect(Collectors.toList());
	}

	/**
	 * @return the nominal columns with few enough values to serve as categories
	 */
	protected static List<ChartDataColumn> categoryColumns(ChartData data) {
		return columns(data, c -> c.isNominal() && c.getStatistics().distinctNominalCountNotAbove(MAX_SUGGESTED_CATEGORIES));
	}
}
