/*
 * Renders a table as charts: data comes from the adapter factory, every plot and map type is
 * offered, user configuration is on, and state is persisted under the plain "pc" prefix.
 */
package com.solrevex.extension.html5charts.gui.renderer;

import com.solrevex.adaption.belt.IOTable;
import com.solrevex.charts.adapter.ChartDataAdapterFactory;
import com.solrevex.charts.data.ChartData;
import com.solrevex.charts.plot.util.PlotConfigUtilities;
import com.solrevex.operator.IOContainer;

import java.util.List;

public class BeltTableVisualizationRenderer extends AbstractVisualizationRenderer {

	@Override
	public ChartData getChartData(Object renderable, IOContainer ioContainer) {
		final IOTable table = (IOTable) renderable;
		ChartData chartData = null;
		// Without a registered adapter the result stays null, and the base class then logs a
		// warning for the viewer or returns no reportable.
		if(ChartDataAdapterFactory.INSTANCE.hasAdapterFor(table)) {
			chartData = ChartDataAdapterFactory.INSTANCE.forObject(table);
		}
		return chartData;
	}

	@Override
	public boolean isUserConfigurationAllowed() {
		return true;
	}	

	@Override
	public List<String> getAvailablePlotTypes() {
		return PlotConfigUtilities.INSTANCE.getAllPlotAndMapTypes();
	}

	@Override
	public String getContentKeyPrefix() {
		return PERSISTENT_CHARTS_PREFIX;
	}
}
