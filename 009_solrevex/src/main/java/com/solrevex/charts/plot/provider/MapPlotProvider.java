/*
 * Draws points on a Highcharts map. The plot's first column gives each row's latitude and its
 * second the longitude, and the x column's values become the point names. The view uses Web
 * Mercator and is fitted to a MultiPoint of all drawn points. It is suggested when numerical
 * columns are named like latitude and longitude, and the Highmaps module script is loaded before
 * the chart.
 */
package com.solrevex.charts.plot.provider;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solrevex.charts.configuration.ChartConfiguration;
import com.solrevex.charts.configuration.ChartPlotConfiguration;
import com.solrevex.charts.data.ChartData;
import com.solrevex.charts.data.ChartDataColumn;
import com.solrevex.charts.html5.util.HTML5ChartGenerationUtilities;
import com.solrevex.charts.util.HTML5AdditionalScripts;

import java.util.Arrays;
import java.util.List;

/**
 * Maps of points: a plot's two columns are the latitude and the longitude of each row's point,
 * named by the x column. The map (Highmaps, Web Mercator projection) is fitted to the points.
 */
public class MapPlotProvider extends PlotProvider {

	/**
	 * Case-insensitive: "lat" or "latitude" must be the whole name or be bounded by non-letters.
	 * So "Lat", "home_lat" and "latitude2" match, but "plateau" does not.
	 */
	private static final String LATITUDE = "(?i)(.*[^a-z])?lat(itude)?([^a-z].*)?";
	/**
	 * Works the same way for "lon", "lng", "long" and "longitude", so "along" does not match.
	 */
	private static final String LONGITUDE = "(?i)(.*[^a-z])?(lon|lng|long|longitude)([^a-z].*)?";

	private final String moduleScriptPath;

	/**
	 * @param plotType
	 *            the map type
	 * @param moduleScriptPath
	 *            the class path of the Highmaps module
	 */
	public MapPlotProvider(String plotType, String moduleScriptPath) {
		super(plotType);
		this.moduleScriptPath = moduleScriptPath;
	}

	@Override
	public boolean isMap() {
		return true;
	}

	@Override
	public int getSuggestionScore(ChartData data) {
		// Scores 95, above the 25 and 20 of the bell curve and heatmap providers, when both a
		// latitude and a longitude column are found.
		return coordinate(data, LATITUDE) != null && coordinate(data, LONGITUDE) != null ? 95 : -1;
	}

	private static ChartDataColumn coordinate(ChartData data, String namePattern) {
		// The first numerical column whose name matches wins.
		return columns(data, c -> c.isNumerical() && c.getName().matches(namePattern)).stream().findFirst().orElse(null);
	}

	@Override
	public void fillChartConfigurationWithSuggestedDefaults(ChartConfiguration chartConfiguration, ChartData data) {
		// Latitude is placed first and longitude second, the order addSeries reads them in.
		addPlot(chartConfiguration, Arrays.asList(coordinate(data, LATITUDE).getName(), coordinate(data, LONGITUDE).getName()));
		List<ChartDataColumn> names = categoryColumns(data);
		if (!names.isEmpty()) {
			// The first category column becomes the x column, which names the points.
			chartConfiguration.getXAxisConfiguration().setColumn(names.get(0).getName());
		}
	}

	@Override
	public void addSeries(PlotContext context, ChartPlotConfiguration plot, List<String> columns) {
		// Exactly two columns are accepted, so a plot split per column fails here.
		if (columns.size() != 2) {
			throw new IllegalArgumentException("A map needs a latitude and a longitude column");
		}
		ChartDataColumn latitude = context.getColumn(columns.get(0));
		ChartDataColumn longitude = context.getColumn(columns.get(1));
		// Writes the map view directly into the chart options with 40 pixels of padding around the
		// fitted points.
		ObjectNode mapView = context.getOptions().putObject("mapView").put("padding", 40);
		mapView.putObject("projection").put("name", "WebMercator");
		ArrayNode coordinates = mapView.putObject("fitToGeometry").put("type", "MultiPoint").putArray("coordinates");
		// The series is named by the plot type.
		ArrayNode data = PlotContext.data(context.addSeries(plot, "mappoint", getPlotType(), 0));
		for (int row = 0; row < context.getRows().size(); row++) {
			double lat = context.getRows().get(row).getValue(latitude);
			double lon = context.getRows().get(row).getValue(longitude);
			// Rows where either coordinate is missing are left out of both the points and the
			// fitted geometry.
			if (!Double.isNaN(lat) && !Double.isNaN(lon)) {
				ObjectNode point = data.addObject().put("name", context.getXLabel(row));
				PlotContext.put(point, "lat", lat);
				PlotContext.put(point, "lon", lon);
				// The fitted geometry takes GeoJSON order [longitude, latitude], while the points
				// name lat and lon.
				coordinates.addArray().add(PlotContext.number(lon)).add(PlotContext.number(lat));
			}
		}
	}

	@Override
	public List<HTML5AdditionalScripts> getAdditionalScripts() {
		// The module is read from the class path on each call and placed before the chart; an
		// unreadable path gives an empty script.
		return List.of(new HTML5AdditionalScripts(HTML5ChartGenerationUtilities.INSTANCE.loadScriptFromResources(moduleScriptPath),
				HTML5AdditionalScripts.Position.BEFORE));
	}
}
