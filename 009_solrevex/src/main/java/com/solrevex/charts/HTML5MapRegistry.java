package com.solrevex.charts;

import com.solrevex.charts.plot.provider.MapPlotProvider;
import com.solrevex.charts.plot.util.PlotConfigUtilities;

/**
 * Registers the map types: maps drawn with the Highmaps module.
 */
public final class HTML5MapRegistry {

	/** The Highmaps module, loaded into the page before each map. */
	private static final String HIGHMAPS_SCRIPT = "/com/solrevex/charts/resources/html5/highcharts/modules/map.js";

	private HTML5MapRegistry() {}

	/**
	 * Registers the map types with the plot types.
	 */
	public static void init() {
		PlotConfigUtilities.INSTANCE.registerPlotProvider(new MapPlotProvider("map", HIGHMAPS_SCRIPT));
	}
}
