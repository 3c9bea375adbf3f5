/*
 * Renders an example set with the same settings as the table renderer: adapter-factory data, all
 * plot and map types, user configuration and the "pc" prefix.
 */
package com.solrevex.extension.html5charts.gui.renderer;

import com.solrevex.charts.adapter.ChartDataAdapterFactory;
import com.solrevex.charts.data.ChartData;
import com.solrevex.charts.plot.util.PlotConfigUtilities;
import com.solrevex.example.ExampleSet;
import com.solrevex.operator.IOContainer;

import java.util.List;

public class ExampleSetVisualizationRenderer extends AbstractVisualizationRenderer {

	@Override
	public ChartData getChartData(Object renderable, IOContainer ioContainer) {
		ExampleSet exampleSet = (ExampleSet) renderable;
		ChartData chartData = null;
		if(ChartDataAdapterFactory.INSTANCE.hasAdapterFor(exampleSet)) {
			chartData = ChartDataAdapterFactory.INSTANCE.forObject(exampleSet);
		}
		return chartData;
	}		

	@Override
	public boolean isUserConfigurationAllowed() {
		return true;
	}

	@Override
	public List<String> getAvailablePlotTypes() {
		// This list also limits the default plot picked during reporting when no configuration
		// file is set, since the first suggested provider is drawn from it.
		return PlotConfigUtilities.INSTANCE.getAllPlotAndMapTypes();
	}

	@Override
	public String getContentKeyPrefix() {
		return PERSISTENT_CHARTS_PREFIX;
	}
}
