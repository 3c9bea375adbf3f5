package com.solrevex.extension.modelsimulator.operator.clustering;

import com.solrevex.core.license.ProductConstraintManager;
import com.solrevex.extension.modelsimulator.modelwizard.LicenseRestrictionStep;
import com.solrevex.gui.renderer.AbstractRenderer;
import com.solrevex.gui.renderer.DefaultReadable;
import com.solrevex.operator.IOContainer;
import com.solrevex.report.Reportable;

import java.awt.Component;

/**
 * Renders a table showing the centroids of a cluster model
 *
 */
public class ClusterModelCentroidTableRenderer extends AbstractRenderer {

	public static final String RENDERER_NAME = "cluster_centroid_table";

	/**
	 * The name of the renderer "cluster_centroid_table"
	 *
	 * @return the name
	 */
	@Override
	public String getName() {
		return RENDERER_NAME;
	}

	/**
	 * @param renderable The renderable to display
	 * @param ioContainer An IOContainer containing the object to display
	 * @return a table showing the centroid data
	 */
	@Override
	public Component getVisualizationComponent(Object renderable, IOContainer ioContainer) {
		// Below license precedence 30, a restriction panel is shown in place of the table.
		if (ProductConstraintManager.INSTANCE.getActiveLicense().getPrecedence() < 30) {
			return new LicenseRestrictionStep();
		}
		// The cast throws ClassCastException for any renderable that is not a
		// ClusterModelVisualizerIOObject.
		ClusterModelVisualizerIOObject clusterModelViz = (ClusterModelVisualizerIOObject) renderable;
		return new ClusterModelCentroidTable(clusterModelViz.getModel(), clusterModelViz.getClusteredData(),
				clusterModelViz.getNormalizationModel());
	}

	/**
	 * Creates {@link DefaultReadable reportable} where the renderable's toString() method is invoked
	 */
	@Override
	public Reportable createReportable(Object renderable, IOContainer ioContainer, int desiredWidth, int desiredHeight) {
		// The report gets the object's toString text rather than the table.
		return new DefaultReadable(renderable.toString());
	}

}
