package com.solrevex.extension.html5charts.charts.adapter.impl.km;

import com.solrevex.example.AttributeWeights;
import com.solrevex.extension.html5charts.charts.adapter.impl.aw.ChartDataForAttributeWeights;
import com.solrevex.operator.learner.functions.kernel.KernelModel;

/**
 * Adapts the attribute weights of a {@link KernelModel} to be used as data source for charts, as
 * {@link ChartDataForAttributeWeights} does for attribute weights.
 */
public class ChartDataForKernelModelWeights extends ChartDataForAttributeWeights {

	/**
	 * @param kernelModel
	 *            the kernel model whose weights are adapted
	 */
	public ChartDataForKernelModelWeights(KernelModel kernelModel) {
		super(weights(kernelModel));
	}

	private static AttributeWeights weights(KernelModel kernelModel) {
		AttributeWeights weights = new AttributeWeights();
		String[] names = kernelModel.getAttributeConstructions();
		double[] values = kernelModel.getWeights();
		for (int i = 0; i < names.length; i++) {
			weights.setWeight(names[i], values[i]);
		}
		weights.setSource(kernelModel.getSource());
		return weights;
	}
}
