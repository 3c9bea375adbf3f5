package com.solrevex.charts.html5;

import com.solrevex.charts.html5.util.HTML5ChartGenerationUtilities;
import com.solrevex.charts.util.HTML5AdditionalScripts;
import com.solrevex.charts.util.HTML5ChartDescriptionContainer;
import com.solrevex.tools.I18N;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A very basic page creator which inserts a given javascript inside html body. In order to fully function the HighCharts
 * library is needed.
 */
public enum HTML5HighChartsPageCreator implements HTML5PageCreator {

	/**
	 * Single-constant enum, so the one shared instance holds no per-page state.
	 */
	INSTANCE;

	/** javascript start tag */
	private static final String JAVASCRIPT_START = "<script type=\"text/javascript\">";

	/** javascript end tag */
	private static final String JAVASCRIPT_END = "</script>";

	/** After js files and css were loaded, we can start our initialization */
	private static final String JQUERY_DELAYED_FUNCTION_START = "$(function () {";
	/**
	 * Closes the jQuery ready callback; every JQUERY_DELAYED_FUNCTION_START appended needs this
	 * after it.
	 */
	private static final String JQUERY_DELAYED_FUNCTION_END = "});";

	/**
	 * Order matters. jQuery comes first because the ready wrappers call $. Highcharts core
	 * precedes highcharts-more and the modules that extend it. All files are inlined into the page
	 * rather than linked.
	 */
	private static final String[] STANDARD_SCRIPTS = {"/com/solrevex/charts/resources/html5/js/jquery-3.3.1.min.js",
			"/com/solrevex/charts/resources/html5/js/jspdf.js",
			"/com/solrevex/charts/resources/html5/js/svg2pdf.js",
			"/com/solrevex/charts/resources/html5/js/proj4-2.5.0.js",
			"/com/solrevex/charts/resources/html5/js/moment.min.js",
			"/com/solrevex/charts/resources/html5/js/moment-timezone-with-data.min.js",
			"/com/solrevex/charts/resources/html5/highcharts/highcharts.js",
			"/com/solrevex/charts/resources/html5/highcharts/highcharts-more.js",
			"/com/solrevex/charts/resources/html5/highcharts/modules/exporting.js",
			"/com/solrevex/charts/resources/html5/highcharts/modules/offline-exporting.js"};
	/**
	 * The boost scripts are not in STANDARD_SCRIPTS. They are inlined once per chart inside the
	 * loop, and an empty load result is appended as is.
	 */
	private static final String BOOST_CANVAS_FALLBACK_SCRIPT = "/com/solrevex/charts/resources/html5/highcharts/modules/boost-canvas.js";
	private static final String BOOST_SCRIPT = "/com/solrevex/charts/resources/html5/highcharts/modules/boost.js";

	private static final String[] CSS_FILES = {"/com/solrevex/charts/resources/html5/css/persistent_charts_results.css"};

	private static final String[] CSS_ERROR_FILES = {"/com/solrevex/charts/resources/html5/css/error.css"};

	@Override
	public String createChartPageHTML5(HTML5ChartDescriptionContainer chartDescription) {
		StringBuilder sb = new StringBuilder();
		// Libraries must be on the page before writeScript, whose code calls Highcharts.
		this.writeHeader(sb, false);
		this.writeScriptImports(sb);
		this.writeScript(sb, chartDescription);
		this.writeFooter(sb);
		return sb.toString();
	}

	@Override
	public String createErrorPageHTML5(final String errorMessage) {
		StringBuilder sb = new StringBuilder();
		// The error page gets only the error CSS and no scripts.
		this.writeHeader(sb, true);
		sb.append("<div class='container'>");
		sb.append("<div class='error-circle'>");
		sb.append("<div>X</div>");
		sb.append("</div>");
		sb.append("<p class=\"error-label\">");
		sb.append(errorMessage);
		sb.append("</p>");
		sb.append("</div>");
		this.writeFooter(sb);
		return sb.toString();
	}

	/**
	 * Writes html header containing css scripts.
	 *
	 * @param sb
	 *            StringBuilder containing html content
	 * @param error
	 *            indicates an error page
	 */
	private void writeHeader(final StringBuilder sb, final boolean error) {
		sb.append("<html><head>");

		if (error) {
			this.writeErrorCSSFiles(sb);
		} else {
			this.writeCSSFiles(sb);
		}
		sb.append("<meta charset=\"utf-8\"/>");
		sb.append("<title>HTML5 Visualization");
		sb.append(error ? " (Error)" : "");
		sb.append("</title>");
		sb.append("</head>"); // end header

		sb.append("<body>"); // start body
	}

	/**
	 * Writes all javascript imports to {@link StringBuilder}.
	 *
	 * @param sb
	 *            StringBuilder containing the def of the HTML page
	 */
	private void writeScriptImports(final StringBuilder sb) {
		// Array order is kept, so the load order of STANDARD_SCRIPTS is preserved.
		Arrays.stream(STANDARD_SCRIPTS)
				.map(HTML5ChartGenerationUtilities.INSTANCE::loadScriptFromResources)
				.filter(s -> !s.isEmpty()) // skip scripts that could not be loaded
				.forEach(script -> sb.append(JAVASCRIPT_START).append(script).append(JAVASCRIPT_END));
	}

	/**
	 * Writes necessary css file contents to the passed {@linkplain StringBuilder StringBuilders} content.
	 *
	 * @param sb
	 *            StringBuilder containing the def of the HTML page
	 */
	private void writeCSSFiles(final StringBuilder sb) {
		Arrays.stream(CSS_FILES)
				.map(HTML5ChartGenerationUtilities.INSTANCE::loadScriptFromResources)
				.filter(s -> !s.isEmpty())
				.forEach(css -> sb.append("<style>").append(css).append("</style>"));

	}

	/**
	 * Writes necessary error css file contents to the passed {@linkplain StringBuilder StringBuilders} content.
	 *
	 * @param sb
	 *            StringBuilder containing the def of the HTML page
	 */
	private void writeErrorCSSFiles(final StringBuilder sb) {
		Arrays.stream(CSS_ERROR_FILES)
				.map(HTML5ChartGenerationUtilities.INSTANCE::loadScriptFromResources)
				.filter(s -> !s.isEmpty())
				.forEach(css -> sb.append("<style>").append(css).append("</style>"));
	}

	/**
	 * Writes the chart with given id inside a div. Automatically iterates over javascript definitions and charts.
	 *
	 * @param sb
	 *            StringBuilder containing the def of the HTML page
	 * @param chartDescription
	 *            HighChart modal for visualisation
	 */
	private void writeScript(final StringBuilder sb, final HTML5ChartDescriptionContainer chartDescription) {

		// jquery
		sb.append(JAVASCRIPT_START);
		// Incremented once in each chart's render callback, so it counts finished charts.
		sb.append("var solrevex_chart_ready = 0;");
		sb.append(JQUERY_DELAYED_FUNCTION_START);

		// localisation
		DecimalFormat formatter = (DecimalFormat) DecimalFormat.getInstance(Locale.getDefault());
		// Separators come from the default locale, so chart numbers match the desktop. In a German
		// locale, 1234.5 shows as 1.234,5.
		String decimalPoint = String.valueOf(formatter.getDecimalFormatSymbols().getDecimalSeparator());
		String thousandsSep = String.valueOf(formatter.getDecimalFormatSymbols().getGroupingSeparator());
		// highcharts
		sb.append("Highcharts.setOptions({");
		sb.append("lang: {");
		sb.append("decimalPoint: '").append(decimalPoint).append("',");
		sb.append("thousandsSep: '").append(thousandsSep).append("',");
		sb.append("downloadSVG: '").append(I18N.getGUILabel("persistent_charts.hs.export_svg.label")).append("',");
		sb.append("downloadPDF: '").append(I18N.getGUILabel("persistent_charts.hs.export_pdf.label")).append("',");
		sb.append("downloadPNG: '").append(I18N.getGUILabel("persistent_charts.hs.export_png.label")).append("',");
		sb.append("downloadJPEG: '").append(I18N.getGUILabel("persistent_charts.hs.export_jpeg.label")).append("',");
		sb.append("noData: '").append(I18N.getGUILabel("persistent_charts.hs.no_data.label")).append("',");
		sb.append("resetZoom: '").append(I18N.getGUILabel("persistent_charts.hs.reset_zoom.label")).append("',");
		sb.append("}})");
		sb.append(JQUERY_DELAYED_FUNCTION_END);

		sb.append(JAVASCRIPT_END);

		// set css class based on number of charts
		int chartCount = chartDescription.getNumberOfCharts();
		// Charts per row is ceil(sqrt(n)). For 5 charts that is ceil(2.24) = 3, giving rows of 3
		// and 2. For 2 charts it is 2. For 1 or 0 charts the single-chart classes are used, and
		// with 0 the loop never runs.
		final int horizontalAmount = (int) Math.ceil(Math.sqrt(chartCount));
		final String containerCSSClass = horizontalAmount > 1 ? "container" : "container-single";
		final String itemCSSClass = horizontalAmount > 1 ? "item" : "item-single";

		sb.append("<div class=\"").append(containerCSSClass).append("\">");

		for (int counter = 0; counter < chartDescription.getNumberOfCharts(); counter++) {
			// AtomicBoolean serves as a mutable holder the lambda can write to. It is fresh for
			// each chart.
			final AtomicBoolean isMap = new AtomicBoolean(false);
			// Starts a new row div every horizontalAmount charts. counter > 0 keeps the first row,
			// opened before the loop, from closing at once.
			if (counter % horizontalAmount == 0 && counter > 0) {
				sb.append("</div>");
				sb.append("<div class=\"").append(containerCSSClass).append("\">");
			}

			Collection<HTML5AdditionalScripts> additionalJavaScripts = chartDescription.getAdditionalScripts(counter);

			if (additionalJavaScripts != null) {
				// compareAndSet(false, …) leaves the flag true once any additional script mentions
				// Highmaps.
				additionalJavaScripts.forEach(
						s -> isMap.compareAndSet(false, s.getJavaScript().contains("Highmaps")));
			}

			// load scripts necessary for the visualisation (e.g. choropleth maps)
			HTML5ChartGenerationUtilities.INSTANCE.addAdditionalScripts(sb, additionalJavaScripts,
					HTML5AdditionalScripts.Position.BEFORE);

			// load charts boost scripts
			sb.append(JAVASCRIPT_START).append(HTML5ChartGenerationUtilities.INSTANCE
					.loadScriptFromResources(BOOST_CANVAS_FALLBACK_SCRIPT)).append(JAVASCRIPT_END);
			sb.append(JAVASCRIPT_START).append(HTML5ChartGenerationUtilities.INSTANCE
					.loadScriptFromResources(BOOST_SCRIPT)).append(JAVASCRIPT_END);

			// A missing description becomes an empty string, so the emitted call receives no
			// options object.
			String json = chartDescription.getChartDescription(counter);
			// undo double escaping of unicode sequences
			json = json != null ? json.replace("\\\\u", "\\u") : "";

			// Built from the loop index, so ids are unique within the page, e.g. html5chart0,
			// html5chart1.
			final String chartId = createChartID(counter);

			// div where the chart will be added
			sb.append("<div class=\"").append(itemCSSClass).append("\" id=\"").append(chartId).append("\"></div>");
			// launch chart
			sb.append(JAVASCRIPT_START);
			sb.append(JQUERY_DELAYED_FUNCTION_START);
			// Charts with a Highmaps script use the mapChart constructor; all others use the
			// regular chart constructor.
			if (isMap.get()) {
				sb.append("Highcharts.mapChart('");
			} else {
				sb.append("Highcharts.chart('");

			}
			// The render callback bumps solrevex_chart_ready before any DURING_CALLBACK scripts
			// run.
			sb.append(chartId).append("', ").append(json).append(", function(chart) {");
			sb.append("solrevex_chart_ready++;");

			// adds any scripts that must run during the callback
			HTML5ChartGenerationUtilities.INSTANCE.addAdditionalScripts(sb, additionalJavaScripts,
					HTML5AdditionalScripts.Position.DURING_CALLBACK);

			// close the highchart with a callback
			sb.append("}");
			sb.append(")");
			sb.append(JQUERY_DELAYED_FUNCTION_END);
			sb.append(JAVASCRIPT_END);

			// adds any scripts that must run after HighCharts callback
			HTML5ChartGenerationUtilities.INSTANCE.addAdditionalScripts(sb, additionalJavaScripts,
					HTML5AdditionalScripts.Position.AFTER);
		}
		// Closes the last row div, which the loop leaves open.
		sb.append("</div>");
	}

	/**
	 * Writes html footer.
	 *
	 * @param sb
	 *            StringBuilder containing html content
	 */
	private void writeFooter(final StringBuilder sb) {
		sb.append("</body></html>"); // close
	}

	/**
	 * Creates a unique identifier for the chart.
	 *
	 * @param index
	 *            index of the chart
	 * @return String containing a valid html id
	 */
	private String createChartID(final int index) {
		// Index 2 gives "html5chart2". The fixed letter prefix keeps the id from starting with a
		// digit.
		return "html5chart" + index;
	}

}
