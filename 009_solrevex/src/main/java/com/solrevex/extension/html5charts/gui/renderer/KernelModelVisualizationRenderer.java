/*
 * Shows a kernel model as a scatter chart: data comes from the adapter factory, and an initial
 * configuration puts a counter column on the x axis, the function value as the plotted series and
 * the label column as colour. Because user configuration is allowed, reports start from this
 * configuration, which a chosen configuration file replaces and which is otherwise filled with
 * suggested defaults when no file is set.
 */
package com.solrevex.extension.html5charts.gui.renderer;

import com.solrevex.charts.adapter.ChartDataAdapterFactory;
import com.solrevex.charts.configuration.ChartConfiguration;
import com.solrevex.charts.configuration.ChartPlotConfiguration;
import com.solrevex.charts.data.ChartData;
import com.solrevex.charts.plot.util.PlotConfigUtilities;
import com.solrevex.charts.util.ChartConfigUtilities;
import com.solrevex.operator.IOContainer;
import com.solrevex.operator.learner.functions.kernel.KernelModel;
import com.solrevex.tools.I18N;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class KernelModelVisualizationRenderer extends AbstractVisualizationRenderer {

	@Override
	public ChartData getChartData(Object renderable, IOContainer ioContainer) {
		final KernelModel kernelModel = (KernelModel) renderable;
		ChartData chartData = null;
		if(ChartDataAdapterFactory.INSTANCE.hasAdapterFor(kernelModel)) {
			chartData = ChartDataAdapterFactory.INSTANCE.forObject(kernelModel);
		}
		return chartData;
	}

	@Override
	public boolean isUserConfigurationAllowed() {
		return true;
	}	

	@Override
	public ChartConfiguration createInitialChartConfiguration(Object renderable, IOContainer ioContainer) {
		ChartConfiguration chartConfig = ChartConfigUtilities.INSTANCE.createEmptyChartConfiguration();
		chartConfig.getXAxisConfiguration().setColumn(I18N.getGUILabel("persistent_charts.adapter.kernel_model_weights.column.counter.label"));		
		ChartPlotConfiguration scatterPlotConfig = ChartConfigUtilities.INSTANCE.createEmptyPlotConfiguration("scatter");
		scatterPlotConfig.setColumns(Collections.singletonList(I18N.getGUILabel("persistent_charts.adapter.kernel_model_weights.column.function_value.label")));
		// The extra columns map is fetched, filled and set back, so the colour mapping lands in
		// the plot configuration whether or not the getter returns a live map.
		Map<String, String> additionalColumns = scatterPlotConfig.getAdditionalColumns();
		additionalColumns.put("color", I18N.getGUILabel("persistent_charts.adapter.kernel_model_weights.column.label.label"));
		scatterPlotConfig.setAdditionalColumns(additionalColumns);
		chartConfig.setPlotConfigurations(Collections.singletonList(scatterPlotConfig));
		return chartConfig;
	}	

	@Override
	public List<String> getAvailablePlotTypes() {
		// Only plot types are offered here, unlike the table renderers, which also offer map
		// types.
		return PlotConfigUtilities.INSTANCE.getAllPlotTypes();
	}

	@Override
	public String getContentKeyPrefix() {
		return PERSISTENT_CHARTS_PREFIX;
	}

	@Override
	public String getName() {
		return "Support Vector Visualization";
	}
}
