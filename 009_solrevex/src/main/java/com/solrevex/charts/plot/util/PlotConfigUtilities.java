package com.solrevex.charts.plot.util;

import com.solrevex.charts.data.ChartData;
import com.solrevex.charts.plot.provider.BellcurvePlotProvider;
import com.solrevex.charts.plot.provider.HeatmapPlotProvider;
import com.solrevex.charts.plot.provider.PiePlotProvider;
import com.solrevex.charts.plot.provider.PlotProvider;
import com.solrevex.charts.plot.provider.XYPlotProvider;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * The plot providers by plot type: the plot types of the library, and the map types registered by
 * the map registry.
 */
public enum PlotConfigUtilities {

	INSTANCE;

	private final List<PlotProvider> providers = new CopyOnWriteArrayList<>(List.of(new XYPlotProvider("column"),
			new XYPlotProvider("bar"), new XYPlotProvider("line"), new XYPlotProvider("area"), new XYPlotProvider("scatter"),
			new XYPlotProvider("bubble"), new XYPlotProvider("scatter3d"), new PiePlotProvider(), new HeatmapPlotProvider(),
			new BellcurvePlotProvider()));

	/**
	 * Registers a provider; it replaces one of the same plot type.
	 */
	public void registerPlotProvider(PlotProvider provider) {
		providers.removeIf(p -> p.getPlotType().equals(provider.getPlotType()));
		providers.add(provider);
	}

	/**
	 * @return the provider of the plot type, or null
	 */
	public PlotProvider getPlotProvider(String plotType) {
		return providers.stream().filter(p -> p.getPlotType().equals(plotType)).findFirst().orElse(null);
	}

	/**
	 * @return the plot types that are no maps
	 */
	public List<String> getAllPlotTypes() {
		return providers.stream().filter(p -> !p.isMap()).map(PlotProvider::getPlotType).collect(Collectors.toList());
	}

	/**
	 * @return all plot types, maps included
	 */
	public List<String> getAllPlotAndMapTypes() {
		return providers.stream().map(PlotProvider::getPlotType).collect(Collectors.toList());
	}

	/**
	 * @param data
	 *            the data
	 * @param maximum
	 *            the most providers returned
	 * @param includeMaps
	 *            whether map types may be suggested
	 * @param preferredPlotType
	 *            a plot type put first if it suits the data, or null
	 * @param allowedPlotTypes
	 *            the plot types that may be suggested, null for all
	 * @return the providers whose plot types suit the data, best first
	 */
	public List<PlotProvider> getSuggestedDefaultPlotProvider(ChartData data, int maximum, boolean includeMaps,
			String preferredPlotType, List<String> allowedPlotTypes) {
		Map<PlotProvider, Integer> scores = new LinkedHashMap<>();
		for (PlotProvider provider : providers) {
			if ((includeMaps || !provider.isMap())
					&& (allowedPlotTypes == null || allowedPlotTypes.contains(provider.getPlotType()))) {
				int score = provider.getSuggestionScore(data);
				if (score >= 0) {
					scores.put(provider, score);
				}
			}
		}
		List<PlotProvider> suitable = new ArrayList<>(scores.keySet());
		suitable.sort(Comparator.comparing((PlotProvider p) -> !p.getPlotType().equals(preferredPlotType))
				.thenComparing(p -> -scores.get(p)));
		return suitable.subList(0, Math.min(maximum, suitable.size()));
	}
}
