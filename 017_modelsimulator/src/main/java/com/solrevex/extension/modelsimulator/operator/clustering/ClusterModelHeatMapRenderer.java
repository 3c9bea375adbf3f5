package com.solrevex.extension.modelsimulator.operator.clustering;

import com.solrevex.core.license.ProductConstraintManager;
import com.solrevex.extension.modelsimulator.modelwizard.LicenseRestrictionStep;
import com.solrevex.gui.renderer.AbstractRenderer;
import com.solrevex.gui.renderer.DefaultReadable;
import com.solrevex.operator.IOContainer;
import com.solrevex.report.Reportable;

import java.awt.Component;

/**
 * Renders a heat map showing the differences between the centroid values and the attribute means
 *
 */
public class ClusterModelHeatMapRenderer extends AbstractRenderer {

	public static final String RENDERER_NAME = "cluster_heat_map";

	/**
	 * The name of the renderer "cluster_heat_map"
	 *
	 * @return the name
	 */
	@Override
	public String getName() {
		return RENDERER_NAME;
	}

	/**
	 * @param renderable
	 *            The renderable to display
	 * @param ioContainer
	 *            An IOContainer containing the object to display
	 * @return a table showing the differences between centroid attribute values and the expectation in heat map colors
	 */
	@Override
	public Component getVisualizationComponent(Object renderable, IOContainer ioContainer) {
		// Licenses with precedence below 30 see a restriction panel instead of the heat map.
		if (ProductConstraintManager.INSTANCE.getActiveLicense().getPrecedence() < 30) {
			return new LicenseRestrictionStep();
		}
		// The cast throws ClassCastException unless the renderable is a
		// ClusterModelVisualizerIOObject.
		ClusterModelVisualizerIOObject clusterModelViz = (ClusterModelVisualizerIOObject) renderable;
		// The heat map is built from precomputed attribute differences, so unlike the chart and
		// table it takes no normalization model.
		return new ClusterModelHeatMap(clusterModelViz.getModel(), clusterModelViz.getClusterAttributeDifferences());
	}

	/**
	 * Creates {@link DefaultReadable reportable} where the renderable's toString() method is invoked
	 */
	@Override
	public Reportable createReportable(Object renderable, IOContainer ioContainer, int desiredWidth, int desiredHeight) {
		return new DefaultReadable(renderable.toString());
	}

}
