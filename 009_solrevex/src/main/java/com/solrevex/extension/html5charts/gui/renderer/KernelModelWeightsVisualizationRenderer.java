/*
 * Renders a kernel model's weights, inheriting the column, bar and pie types, the "pc-weights"
 * prefix and the name of the attribute weights renderer.
 */
package com.solrevex.extension.html5charts.gui.renderer;

import com.solrevex.charts.data.ChartData;
import com.solrevex.extension.html5charts.charts.adapter.impl.km.ChartDataForKernelModelWeights;
import com.solrevex.operator.IOContainer;
import com.solrevex.operator.learner.functions.kernel.KernelModel;

/**
 * A {@link ChartRenderer} to render weights of a {@link KernelModel}
 * 
 */
public class KernelModelWeightsVisualizationRenderer extends AttributeWeightsVisualizationRenderer {

	@Override
	public ChartData getChartData(Object renderable, IOContainer ioContainer) {
		final KernelModel kernelModel = (KernelModel) renderable;
		// Wraps the model directly instead of asking the adapter factory, so this never returns
		// null.
		return new ChartDataForKernelModelWeights(kernelModel);
	}
}
