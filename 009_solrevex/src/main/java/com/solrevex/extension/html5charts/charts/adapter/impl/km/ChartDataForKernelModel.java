/*
 * Turns the support vectors of a kernel model into three chart columns with one row per support
 * vector. A 1-based counter, the model's function value at that vector and its label are collected
 * in one pass over the vectors. The columns are then handed to the simple chart data base with no
 * id or label column, under the model's name and source.
 */
package com.solrevex.extension.html5charts.charts.adapter.impl.km;

import com.solrevex.charts.data.impl.AbstractChartDataSimple;
import com.solrevex.charts.data.impl.ChartDataColumnSimple;
import com.solrevex.charts.data.impl.ChartDataColumnSimpleNominal;
import com.solrevex.charts.data.impl.ChartDataColumnSimpleNumerical;
import com.solrevex.operator.learner.functions.kernel.KernelModel;
import com.solrevex.tools.I18N;
import com.solrevex.tools.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapts the support vectors of a {@link KernelModel} to be used as data source for charts: per
 * support vector its counter, the model's function value at it, and its label.
 */
public class ChartDataForKernelModel extends AbstractChartDataSimple {

	/**
	 * @param kernelModel
	 *            the kernel model to adapt
	 */
	public ChartDataForKernelModel(KernelModel kernelModel) {
		// Java evaluates arguments left to right, so initAdapter runs before getName; a null model
		// therefore raises its IllegalArgumentException instead of a NullPointerException.
		super(initAdapter(kernelModel), null, null, kernelModel.getName(), kernelModel.getSource());
	}

	private static List<ChartDataColumnSimple> initAdapter(KernelModel kernelModel) {
		if (kernelModel == null) {
			throw new IllegalArgumentException("kernelModel must not be null!");
		}
		int count = kernelModel.getNumberOfSupportVectors();
		double[] counters = new double[count];
		double[] functionValues = new double[count];
		List<String> labels = new ArrayList<>(count);
		for (int i = 0; i < count; i++) {
			// The counter is 1-based, so the support vector at index 0 is drawn at x = 1.
			counters[i] = i + 1;
			// The model's own function is evaluated at each support vector, so this column holds
			// what the model outputs there.
			functionValues[i] = kernelModel.getFunctionValue(kernelModel.getSupportVector(i));
			labels.add(Tools.formatIntegerIfPossible(kernelModel.getLabel(i)));
		}
		// The column order is counter, function value, label, and no column is special; any code
		// that picks columns by position depends on this order.
		List<ChartDataColumnSimple> columns = new ArrayList<>(3);
		columns.add(new ChartDataColumnSimpleNumerical(
				I18N.getGUILabel("persistent_charts.adapter.kernel_model_weights.column.counter.label"), counters, false));
		columns.add(new ChartDataColumnSimpleNumerical(
				I18N.getGUILabel("persistent_charts.adapter.kernel_model_weights.column.function_value.label"), functionValues,
				false));
		columns.add(new ChartDataColumnSimpleNominal(
				I18N.getGUILabel("persistent_charts.adapter.kernel_model_weights.column.label.label"), labels, false));
		return columns;
	}
}
