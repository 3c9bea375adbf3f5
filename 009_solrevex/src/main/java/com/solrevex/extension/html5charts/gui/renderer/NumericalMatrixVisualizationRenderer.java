/*
 * Shows a numerical matrix as a fixed heatmap: data comes from the adapter factory, and the
 * initial configuration, which is never null, lists every row name as a heatmap column, names the
 * y-axis column and bounds the colour axis by the matrix's theoretical range. User configuration
 * is off, so no configuration file parameter is offered and reports use this configuration as
 * built.
 */
package com.solrevex.extension.html5charts.gui.renderer;

import com.solrevex.charts.adapter.ChartDataAdapterFactory;
import com.solrevex.charts.configuration.ChartConfiguration;
import com.solrevex.charts.configuration.ChartPlotConfiguration;
import com.solrevex.charts.data.ChartData;
import com.solrevex.charts.util.ChartConfigUtilities;
import com.solrevex.operator.IOContainer;
import com.solrevex.operator.visualization.dependencies.NumericalMatrix;
import com.solrevex.tools.I18N;

import java.awt.Component;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * A renderer used for {@link NumericalMatrix NumericalMatrices} using
 * PersistentCharts's features
 */
public class NumericalMatrixVisualizationRenderer extends AbstractVisualizationRenderer {

	@Override
	public ChartData getChartData(Object renderable, IOContainer ioContainer) {
		final NumericalMatrix numericalMatrix = (NumericalMatrix) renderable;
		ChartData chartData = null;
		if(ChartDataAdapterFactory.INSTANCE.hasAdapterFor(numericalMatrix)) {
			chartData = ChartDataAdapterFactory.INSTANCE.forObject(numericalMatrix);
		}
		return chartData;
	}

	@Override
	public boolean isUserConfigurationAllowed() {
		return false;
	}

	@Override
	public ChartConfiguration createInitialChartConfiguration(Object renderable, IOContainer ioContainer) {
		final NumericalMatrix numericalMatrix = (NumericalMatrix) renderable;
		ChartConfiguration chartConfig = ChartConfigUtilities.INSTANCE.createEmptyChartConfiguration();
		ChartPlotConfiguration heatmapPlotConfig = ChartConfigUtilities.INSTANCE.createEmptyPlotConfiguration("heatmap");
		Map<String, String> additionalColumns = heatmapPlotConfig.getAdditionalColumns();
		additionalColumns.put("y_axis_column", I18N.getGUILabel("persistent_charts.adapter.numerical_matrix.column.attributes.label"));
		heatmapPlotConfig.setAdditionalColumns(additionalColumns);
		// Row names become the columns in row order; a matrix with 3 rows yields the names of rows
		// 0, 1 and 2, and one with 0 rows yields an empty list.
		heatmapPlotConfig.setColumns(IntStream.range(0, numericalMatrix.getNumberOfRows())
				.mapToObj(numericalMatrix::getRowName)
				.collect(Collectors.toList()));
		chartConfig.setPlotConfigurations(Collections.singletonList(heatmapPlotConfig));

		// adjust axis
		double theoreticalMin = numericalMatrix.getTheoreticalMin();
		double theoreticalMax = numericalMatrix.getTheoreticalMax();
		// Bounds are set only when they differ, so equal bounds such as 0 and 0 leave the colour
		// axis untouched. Two NaN values also pass this test, since NaN never equals NaN, and are
		// then skipped below; with min NaN and max 1 only the max is set.
		if (theoreticalMin != theoreticalMax) {
			if (!Double.isNaN(theoreticalMin)) {
				chartConfig.getColorAxisConfiguration().setMinValue(theoreticalMin);
			}
			if (!Double.isNaN(theoreticalMax)) {
				chartConfig.getColorAxisConfiguration().setMaxValue(theoreticalMax);
			}
		}

		return chartConfig;
	}

	@Override
	public List<String> getAvailablePlotTypes() {
		// Null plot types mean the plot type dialog is not shown.
		return null;
	}

	@Override
	public String getContentKeyPrefix() {
		return null;
	}

	@Override
	public Component getVisualizationComponent(Object renderable, IOContainer ioContainer) {
		return addWarningPanel(super.getVisualizationComponent(renderable, ioContainer), ((NumericalMatrix) renderable).isUseless(),
				"numerical_matrix.not_enough_attributes.label");
	}

	@Override
	public String getName() {
		return "Matrix Visualization";
	}
}
