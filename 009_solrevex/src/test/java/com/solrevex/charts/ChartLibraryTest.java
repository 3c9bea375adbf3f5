/*
 * Runs the chart library end to end on one fixed four-row data set. Covered are suggested
 * configurations, the JSON round trip, chart descriptions for column, scatter, pie, heatmap and
 * map plots, aggregation, and the HTML pages. Helpers build a configuration with an x column and a
 * single plot, then render it through the provider. The single resulting chart description is
 * parsed as JSON, so assertions use JSON paths. Each render calls data() anew, while a test may
 * keep editing its configuration between renders.
 */
package com.solrevex.charts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.solrevex.charts.configuration.ChartConfiguration;
import com.solrevex.charts.configuration.ChartGeneralConfiguration.ZoomType;
import com.solrevex.charts.configuration.ChartPlotConfiguration;
import com.solrevex.charts.configuration.ChartPlotLineConfiguration;
import com.solrevex.charts.configuration.ChartYAxisConfiguration;
import com.solrevex.charts.configuration.common.Aggregation;
import com.solrevex.charts.configuration.common.LineType;
import com.solrevex.charts.configuration.impl.ChartPlotLineConfigurationObject;
import com.solrevex.charts.data.ChartData;
import com.solrevex.charts.data.impl.AbstractChartDataSimple;
import com.solrevex.charts.data.impl.ChartDataColumnSimple;
import com.solrevex.charts.data.impl.ChartDataColumnSimpleNominal;
import com.solrevex.charts.data.impl.ChartDataColumnSimpleNumerical;
import com.solrevex.charts.html5.HTML5HighChartsPageCreator;
import com.solrevex.charts.html5.HTML5HighChartsProvider;
import com.solrevex.charts.plot.util.PlotConfigUtilities;
import com.solrevex.charts.util.ChartConfigUtilities;
import com.solrevex.charts.util.HTML5ChartDescriptionContainer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The chart model library on data made here: suggestions, JSON, chart descriptions and pages. */
class ChartLibraryTest {

	/**
	 * Expected values are parsed into trees too, so comparisons ignore key order and spacing.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper();
	private static final HTML5HighChartsProvider PROVIDER = new HTML5HighChartsProvider();

	/** Shops, their sales and costs, and a nominal label (the special column). */
	private static ChartData data() {
		// The label is passed both as the last column and as the data's label column.
		ChartDataColumnSimple label = new ChartDataColumnSimpleNominal("label", Arrays.asList("yes", "no", "yes", "no"), true);
		// Row 3 has no shop and row 2 no cost, so the tests see the "?" category and null values.
		List<ChartDataColumnSimple> columns = new ArrayList<>(List.of(
				new ChartDataColumnSimpleNominal("shop", Arrays.asList("north", "south", "north", null), false),
				new ChartDataColumnSimpleNumerical("sales", new double[] { 10, 20, 30, 40 }, false),
				new ChartDataColumnSimpleNumerical("costs", new double[] { 1, 2, Double.NaN, 4 }, false), label));
		// An anonymous subclass is made because the base is abstract; it has no id column and no
		// source.
		return new AbstractChartDataSimple(columns, null, label, "shops", null) {};
	}

	private static ChartConfiguration configuration(String xColumn, String plotType, String... columns) {
		ChartConfiguration configuration = ChartConfigUtilities.INSTANCE.createEmptyChartConfiguration();
		configuration.getXAxisConfiguration().setColumn(xColumn);
		ChartPlotConfiguration plot = ChartConfigUtilities.INSTANCE.createEmptyPlotConfiguration(plotType);
		plot.setColumns(Arrays.asList(columns));
		// List.of gives the configuration a list that cannot be added to.
		configuration.setPlotConfigurations(List.of(plot));
		return configuration;
	}

	private static ChartPlotConfiguration plot(ChartConfiguration configuration) {
		return configuration.getPlotConfigurations().get(0);
	}

	private static JsonNode chart(HTML5ChartDescriptionContainer description, int index) throws Exception {
		return MAPPER.readTree(description.getChartDescription(index));
	}

	private static JsonNode chart(ChartConfiguration configuration) throws Exception {
		HTML5ChartDescriptionContainer description = PROVIDER.createChartDescription(configuration, data());
		// Callers must use plot types that give exactly one chart; pies with several columns go
		// through the container directly.
		assertEquals(1, description.getNumberOfCharts());
		return chart(description, 0);
	}

	@Test
	void suggestsThePlotBestSuitedAmongTheAllowedTypes() {
		// Without allowed types the nominal shop becomes x, and the first numerical column, sales,
		// is averaged per shop in a column plot.
		ChartConfiguration suggested = PROVIDER.createSuggestedDefaultConfiguration(data(), false, null);
		assertEquals("shop", suggested.getXAxisConfiguration().getColumn());
		assertEquals("column", plot(suggested).getPlotType());
		assertEquals(List.of("sales"), plot(suggested).getColumns());
		assertEquals(Aggregation.AVERAGE, plot(suggested).getAggregationConfiguration().getAggregationFunction());

		// Limited to scatter and line, the suggestion plots sales against costs, coloured by the
		// special label column.
		ChartConfiguration scatter = PROVIDER.createSuggestedDefaultConfiguration(data(), false, List.of("scatter", "line"));
		assertEquals("sales", scatter.getXAxisConfiguration().getColumn());
		assertEquals(List.of("costs"), plot(scatter).getColumns());
		assertEquals(Map.of("color", "label"), plot(scatter).getAdditionalColumns());

		// With only line allowed, this data gets no suggested plot at all.
		assertTrue(PROVIDER.createSuggestedDefaultConfiguration(data(), false, List.of("line")).getPlotConfigurations().isEmpty());
		// When "pie" is passed in, the first suggested plot is a pie.
		assertEquals("pie", PlotConfigUtilities.INSTANCE.getSuggestedDefaultPlotProvider(data(), 3, false, "pie", null).get(0).getPlotType());
	}

	@Test
	void configurationIsReadBackFromItsJson() throws Exception {
		ChartConfiguration configuration = configuration("shop", "line", "sales", "costs");
		configuration.getGeneralConfiguration().setZoomType(ZoomType.NONE);
		configuration.getTooltipConfiguration().setValueSuffix("%");
		ChartYAxisConfiguration yAxis = configuration.getYAxisConfigurations().get(0);
		yAxis.setMinValue(0d);
		yAxis.getStyleConfiguration().getLabelConfiguration().setFormat("{y}%");
		ChartPlotLineConfiguration line = new ChartPlotLineConfigurationObject();
		line.setValue(50d);
		line.setLineType(LineType.DASH);
		yAxis.setPlotLines(List.of(line));
		plot(configuration).setYAxisId(yAxis.getId());
		plot(configuration).setAdditionalColumns(Map.of("color_group", "label"));
		plot(configuration).getStyleConfiguration().setColors(new String[] { "#ff0000" });
		plot(configuration).getTypeSpecificConfiguration().setValue("hidden-flag-export-disabled", true);
		plot(configuration).getAggregationConfiguration().setEnabled(true);
		plot(configuration).getAggregationConfiguration().setAggregationFunction(Aggregation.SUM);

		String json = ChartConfigUtilities.INSTANCE.createJsonFromConfiguration(configuration);
		ChartConfiguration read = ChartConfigUtilities.INSTANCE.createConfigurationFromJson(json);
		// Writing the configuration read back gives identical JSON, so nothing set above is lost
		// or reordered.
		assertEquals(json, ChartConfigUtilities.INSTANCE.createJsonFromConfiguration(read));
		assertEquals(ZoomType.NONE, read.getGeneralConfiguration().getZoomType());
		assertEquals(yAxis.getId(), plot(read).getYAxisId());
		assertEquals(LineType.DASH, read.getYAxisConfigurations().get(0).getPlotLines().get(0).getLineType());
		assertEquals(Aggregation.SUM, plot(read).getAggregationConfiguration().getAggregationFunction());
		assertEquals(Boolean.TRUE, plot(read).getTypeSpecificConfiguration().getValue("hidden-flag-export-disabled"));

		// An unknown property is ignored, and missing parts are filled with defaults such as a
		// single y axis.
		ChartConfiguration partial = ChartConfigUtilities.INSTANCE
				.createConfigurationFromJson("{\"plotConfigurations\":[{\"plotType\":\"pie\",\"unknown\":1}]}");
		assertEquals("pie", plot(partial).getPlotType());
		assertEquals(1, partial.getYAxisConfigurations().size());
		// Malformed JSON makes the reader throw.
		assertThrows(Exception.class, () -> ChartConfigUtilities.INSTANCE.createConfigurationFromJson("[1"));
	}

	@Test
	void columnChartHasCategoriesAndValuesOnTheConfiguredAxes() throws Exception {
		ChartConfiguration configuration = configuration("shop", "column", "sales");
		// The second axis comes from a fresh empty configuration. Putting the plot on it makes the
		// series refer to y axis index 1.
		ChartYAxisConfiguration second = ChartConfigUtilities.INSTANCE.createEmptyChartConfiguration().getYAxisConfigurations().get(0);
		second.getStyleConfiguration().getLabelConfiguration().setFormat("{y}%");
		configuration.setYAxisConfigurations(List.of(configuration.getYAxisConfigurations().get(0), second));
		plot(configuration).setYAxisId(second.getId());
		plot(configuration).getStyleConfiguration().setColors(new String[] { "#123456" });
		plot(configuration).getTypeSpecificConfiguration().setValue("hidden-flag-export-disabled", true);

		JsonNode chart = chart(configuration);
		// Categories appear in first-seen order, and the missing shop is shown as "?".
		assertEquals(MAPPER.readTree("[\"north\",\"south\",\"?\"]"), chart.at("/xAxis/categories"));
		JsonNode series = chart.at("/series/0");
		assertEquals("column", series.get("type").asText());
		assertEquals(1, series.get("yAxis").asInt());
		assertEquals("#123456", series.get("color").asText());
		// x is the category index: north 0, south 1, north again 0, "?" 2.
		assertEquals(MAPPER.readTree("[{\"x\":0,\"y\":10},{\"x\":1,\"y\":20},{\"x\":0,\"y\":30},{\"x\":2,\"y\":40}]"), series.get("data"));
		// The axis label format gets {value} where the configuration has {y}.
		assertEquals("{value}%", chart.at("/yAxis/1/labels/format").asText());
		assertEquals("sales", chart.at("/yAxis/1/title/text").asText());
		// The hidden export flag set on the plot turns off exporting for the whole chart.
		assertFalse(chart.at("/exporting/enabled").asBoolean());
	}

	@Test
	void scatterIsColouredByItsColourColumn() throws Exception {
		ChartConfiguration configuration = configuration("sales", "scatter", "costs");
		// A nominal colour column splits the points into one series per value.
		plot(configuration).setAdditionalColumns(Map.of("color", "label"));
		JsonNode chart = chart(configuration);
		assertEquals("yes", chart.at("/series/0/name").asText());
		// Series "yes" holds rows 0 and 2, (10, 1) and (30, missing), with the missing cost
		// written as null.
		assertEquals(MAPPER.readTree("[{\"x\":10,\"y\":1},{\"x\":30,\"y\":null}]"), chart.at("/series/0/data"));
		assertEquals("no", chart.at("/series/1/name").asText());
		assertTrue(chart.path("colorAxis").isMissingNode());

		// A numerical colour column gives each point a colorValue, with row 3 at sales 40, and
		// adds a colour axis instead of splitting series.
		plot(configuration).setAdditionalColumns(Map.of("color", "sales"));
		chart = chart(configuration);
		assertEquals("colorValue", chart.at("/series/0/colorKey").asText());
		assertEquals(40, chart.at("/series/0/data/3/colorValue").asInt());
		assertTrue(chart.has("colorAxis"));
	}

	@Test
	void eachColumnOfAPieIsAChartOfItsOwn() throws Exception {
		ChartConfiguration configuration = configuration("shop", "pie", "sales", "costs");
		HTML5ChartDescriptionContainer description = PROVIDER.createChartDescription(configuration, data());
		// Pie plots give one chart per plot column: sales is chart 0 and costs chart 1.
		assertEquals(2, description.getNumberOfCharts());
		assertEquals("chart", description.getChartType());
		JsonNode costs = chart(description, 1).at("/series/0");
		assertEquals("costs", costs.get("name").asText());
		// Slices are named by shop and keep row order; the missing cost becomes null and the
		// missing shop "?".
		assertEquals(MAPPER.readTree("[{\"name\":\"north\",\"y\":1},{\"name\":\"south\",\"y\":2},{\"name\":\"north\",\"y\":null},"
				+ "{\"name\":\"?\",\"y\":4}]"), costs.get("data"));

		// grouped by label: each slice is named after its group, not after the shop of its first row
		plot(configuration).getAggregationConfiguration().setEnabled(true);
		// Grouping by label leaves two slices, yes and no.
		plot(configuration).getAggregationConfiguration().setGroupByColumns(List.of("label"));
		assertEquals(List.of("yes", "no"),
				chart(PROVIDER.createChartDescription(configuration, data()), 1).at("/series/0/data").findValuesAsText("name"));
	}

	@Test
	void heatmapHasACellPerColumnAndRowOnTheColourAxis() throws Exception {
		// With no x column, the heatmap's x categories are the plot columns and its y categories
		// are the label of each row.
		ChartConfiguration configuration = configuration(null, "heatmap", "sales", "costs");
		plot(configuration).setAdditionalColumns(Map.of("y_axis_column", "label"));
		configuration.getColorAxisConfiguration().setMinValue(-1d);
		configuration.getColorAxisConfiguration().setMaxValue(50d);
		JsonNode chart = chart(configuration);
		assertEquals(MAPPER.readTree("[\"sales\",\"costs\"]"), chart.at("/xAxis/categories"));
		assertEquals(MAPPER.readTree("[\"yes\",\"no\",\"yes\",\"no\"]"), chart.at("/yAxis/0/categories"));
		// Each cell is [column index, row index, value]; costs in row 2 is missing and so null.
		assertEquals(MAPPER.readTree("[[0,0,10],[0,1,20],[0,2,30],[0,3,40],[1,0,1],[1,1,2],[1,2,null],[1,3,4]]"),
				chart.at("/series/0/data"));
		assertEquals(MAPPER.readTree("{\"min\":-1.0,\"max\":50.0}"), chart.get("colorAxis"));
	}

	@Test
	void aggregationCombinesTheRowsOfEachGroup() throws Exception {
		ChartConfiguration configuration = configuration("shop", "column", "costs", "shop");
		// With aggregation on and no function set, costs are counted per label: yes has 1 and a
		// missing value, giving 1; no has 2 and 4, giving 2.
		plot(configuration).getAggregationConfiguration().setEnabled(true);
		plot(configuration).getAggregationConfiguration().setGroupByColumns(List.of("label"));
		JsonNode chart = chart(configuration);
		// grouped by label: yes = rows 0 and 2, no = rows 1 and 3; COUNT counts present values
		assertEquals(MAPPER.readTree("[{\"x\":0,\"y\":1},{\"x\":1,\"y\":2}]"), chart.at("/series/0/data"));
		// The nominal shop column is counted as well: yes has north and north, giving 2; no has
		// south and a missing shop, giving 1.
		assertEquals(MAPPER.readTree("[{\"x\":0,\"y\":2},{\"x\":1,\"y\":1}]"), chart.at("/series/1/data"));
		// each aggregate stands under its own group, not under the shop of the group's first row
		assertEquals(MAPPER.readTree("[\"yes\",\"no\"]"), chart.at("/xAxis/categories"));

		plot(configuration).getAggregationConfiguration().setGroupByColumns(List.of());
		// SUM skips missing values, so north's sum of 1 and a missing cost stays 1 instead of
		// becoming NaN.
		plot(configuration).getAggregationConfiguration().setAggregationFunction(Aggregation.SUM);
		chart = chart(configuration);
		// grouped by the x column shop: north = rows 0 and 2 (1 + missing), south, missing shop
		assertEquals(MAPPER.readTree("[{\"x\":0,\"y\":1},{\"x\":1,\"y\":2},{\"x\":2,\"y\":4}]"), chart.at("/series/0/data"));

		// The missing value is dropped, leaving 1, 2, 3, 4, whose median is (2 + 3) / 2 = 2.5.
		assertEquals(2.5, Aggregation.MEDIAN.aggregate(new double[] { 4, Double.NaN, 1, 2, 3 }, null));
		// The 75th percentile of 1 to 4 sits at position 0.75 × 3 = 2.25, which gives 3 + 0.25 ×
		// (4 − 3) = 3.25.
		assertEquals(3.25, Aggregation.PERCENTILE.aggregate(new double[] { 1, 2, 3, 4 }, 75d));
		// When every value is missing, the aggregate is NaN.
		assertEquals(Double.NaN, Aggregation.MAXIMUM.aggregate(new double[] { Double.NaN }, null));
	}

	@Test
	void unknownPlotTypesAndColumnsAreRefused() {
		// Both an unknown plot type and a column absent from the data raise
		// IllegalArgumentException.
		assertThrows(IllegalArgumentException.class,
				() -> PROVIDER.createChartDescription(configuration("shop", "sunburst", "sales"), data()));
		assertThrows(IllegalArgumentException.class,
				() -> PROVIDER.createChartDescription(configuration("shop", "column", "profit"), data()));
	}

	@Test
	void pageInlinesTheScriptsAndPutsTheChartsInAGrid() throws Exception {
		HTML5ChartDescriptionContainer description = PROVIDER.createChartDescription(
				configuration("shop", "pie", "sales", "costs", "label"), data());
		String page = HTML5HighChartsPageCreator.INSTANCE.createChartPageHTML5(description);
		assertTrue(page.contains("Highcharts JS v10.3.3"));
		assertTrue(page.contains("jQuery v3.3.1"));
		// Scripts are inlined rather than linked, so the page works on its own.
		assertFalse(page.contains("<script src"));
		// three charts: two per row, in two rows
		assertEquals(2, page.split("<div class=\"container\">", -1).length - 1);
		for (int i = 0; i < 3; i++) {
			assertTrue(page.contains("<div class=\"item\" id=\"html5chart" + i + "\"></div>"));
			// Each chart gets a div whose id ends in its index and is created from its own
			// description.
			assertTrue(page.contains("Highcharts.chart('html5chart" + i + "', " + description.getChartDescription(i)));
		}
		assertTrue(page.contains("rm_chart.chartClicked"));

		String error = HTML5HighChartsPageCreator.INSTANCE.createErrorPageHTML5("No data");
		assertTrue(error.contains("<p class=\"error-label\">No data</p>"));
		assertTrue(error.contains(".error-circle"));
		// The error page is static HTML with no scripts.
		assertFalse(error.contains("<script"));
	}

	@Test
	void mapIsAChartOfItsOwnFittedToItsPoints() throws Exception {
		// The map registry must be initialised before "map" is known. It is then listed among
		// plot-and-map types only, not among plot types.
		HTML5MapRegistry.init();
		assertTrue(PlotConfigUtilities.INSTANCE.getAllPlotAndMapTypes().contains("map"));
		assertFalse(PlotConfigUtilities.INSTANCE.getAllPlotTypes().contains("map"));
		ChartConfiguration configuration = configuration("shop", "map", "sales", "costs");
		HTML5ChartDescriptionContainer description = PROVIDER.createChartDescription(configuration, data());
		assertEquals("map", description.getChartType());
		JsonNode chart = chart(description, 0);
		// The first plot column gives lat and the second lon. Row 2, whose cost is missing, is
		// left out.
		assertEquals(MAPPER.readTree("[{\"name\":\"north\",\"lat\":10,\"lon\":1},{\"name\":\"south\",\"lat\":20,\"lon\":2},"
				+ "{\"name\":\"?\",\"lat\":40,\"lon\":4}]"), chart.at("/series/0/data"));
		// The view is fitted to the points as [lon, lat] pairs.
		assertEquals(MAPPER.readTree("[[1,10],[2,20],[4,40]]"), chart.at("/mapView/fitToGeometry/coordinates"));
		// Map descriptions are created with mapChart instead of chart.
		assertTrue(HTML5HighChartsPageCreator.INSTANCE.createChartPageHTML5(description).contains("Highcharts.mapChart('html5chart0'"));
	}
}
