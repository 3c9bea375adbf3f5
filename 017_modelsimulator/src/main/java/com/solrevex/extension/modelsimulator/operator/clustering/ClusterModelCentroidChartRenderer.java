package com.solrevex.extension.modelsimulator.operator.clustering;

import com.solrevex.core.license.ProductConstraintManager;
import com.solrevex.extension.modelsimulator.modelwizard.LicenseRestrictionStep;
import com.solrevex.gui.renderer.AbstractRenderer;
import com.solrevex.gui.renderer.DefaultReadable;
import com.solrevex.operator.IOContainer;
import com.solrevex.report.Reportable;

import java.awt.Component;

/**
 * Renders a line chart showing the centroids of a cluster model
 *
 */
public class ClusterModelCentroidChartRenderer extends AbstractRenderer {

	public static final String RENDERER_NAME = "cluster_centroid_chart";

	/**
	 * The name of the renderer "cluster_centroid_chart"
	 *
	 * @return the name
	 */
	@Override
	public String getName() {
		return RENDERER_NAME;
	}

	@Override
	public Component getVisualizationComponent(Object renderable, IOContainer ioContainer) {
		// Licenses with precedence below 30 get a restriction panel instead of the chart.
		if (ProductConstraintManager.INSTANCE.getActiveLicense().getPrecedence() < 30) {
			return new LicenseRestrictionStep();
		}
		// Any renderable that is not a ClusterModelVisualizerIOObject throws ClassCastException
		// here.
		ClusterModelVisualizerIOObject clusterModelViz = (ClusterModelVisualizerIOObject) renderable;
		return new ClusterModelCentroidChart(clusterModelViz.getModel(), clusterModelViz.getClusteredData(),
				clusterModelViz.getNormalizationModel());
	}

	/**
	 * Creates {@link DefaultReadable reportable} where the renderable's toString() method is invoked
	 */
	@Override
	public Reportable createReportable(Object renderable, IOContainer ioContainer, int desiredWidth, int desiredHeight) {
		// Reports show only the text form of the object, not the chart.
		return new DefaultReadable(renderable.toString());
	}

}
