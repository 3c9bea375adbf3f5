/*
 * Turns attribute weights into chart data through the shared adapter factory and offers them as
 * column, bar or pie charts that the user may configure, with chart state kept under its own key
 * prefix.
 */
package com.solrevex.extension.html5charts.gui.renderer;

import com.solrevex.charts.adapter.ChartDataAdapterFactory;
import com.solrevex.charts.data.ChartData;
import com.solrevex.example.AttributeWeights;
import com.solrevex.operator.IOContainer;

import java.util.Arrays;
import java.util.List;

public class AttributeWeightsVisualizationRenderer extends AbstractVisualizationRenderer {

	/**
	 * Evaluates to "pc-weights", which keeps persisted weight charts apart from the plain "pc"
	 * prefix used by the table renderers.
	 */
	private static final String WEIGHTS_PREFIX = PERSISTENT_CHARTS_PREFIX + "-weights";

	@Override
	public ChartData getChartData(Object renderable, IOContainer ioContainer) {
		final AttributeWeights weights = (AttributeWeights) renderable;
		ChartData chartData = null;
		if(ChartDataAdapterFactory.INSTANCE.hasAdapterFor(weights)) {
			chartData = ChartDataAdapterFactory.INSTANCE.forObject(weights);
		}
		return chartData;
	}

	@Override
	public boolean isUserConfigurationAllowed() {
		return true;
	}

	@Override
	public List<String> getAvailablePlotTypes() {
		return Arrays.asList("column", "bar", "pie");
	}

	@Override
	public String getContentKeyPrefix() {
		return WEIGHTS_PREFIX;
	}

	@Override
	public String getName() {
		return "Weight Visualization";
	}
}
