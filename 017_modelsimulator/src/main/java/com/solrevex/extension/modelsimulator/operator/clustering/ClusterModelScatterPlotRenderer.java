package com.solrevex.extension.modelsimulator.operator.clustering;

import com.solrevex.core.license.ProductConstraintManager;
import com.solrevex.extension.modelsimulator.modelwizard.LicenseRestrictionStep;
import com.solrevex.gui.renderer.AbstractRenderer;
import com.solrevex.gui.renderer.DefaultReadable;
import com.solrevex.operator.IOContainer;
import com.solrevex.report.Reportable;

import java.awt.Component;

/**
 * Renderer used to display {@link ClusterModelScatterPlot} charts.
 */
public class ClusterModelScatterPlotRenderer extends AbstractRenderer {

	public static final String RENDERER_NAME = "cluster_scatter_plot";


	@Override
	public String getName() {
		return RENDERER_NAME;
	}

	@Override
	public Component getVisualizationComponent(Object renderable, IOContainer ioContainer) {
		// if the product has not the required licence to work with this renderer, display license-missing message
		if (ProductConstraintManager.INSTANCE.getActiveLicense().getPrecedence() < 30) {
			return new LicenseRestrictionStep();
		}
		// ... else return the normal component
		ClusterModelVisualizerIOObject clusterModelViz = (ClusterModelVisualizerIOObject) renderable;
		// Only ClusterModelVisualizerIOObject can be rendered here; any other object fails this
		// cast.
		return new ClusterModelScatterPlot(clusterModelViz.getModel(), clusterModelViz.getClusteredData(), clusterModelViz.getClusterAttributeDifferences());
	}

	@Override
	public Reportable createReportable(Object renderable, IOContainer ioContainer, int desiredWidth, int desiredHeight) {
		return new DefaultReadable(renderable.toString()); //rendering in reports not supported
	}

}
