/*
 * Supplies the cluster overview view to the renderer framework under the name cluster_overview,
 * building it from a cluster model visualizer object. When the active license precedence is below
 * 30 it returns a license restriction component instead, and the report form is just the object's
 * text.
 */
package com.solrevex.extension.modelsimulator.operator.clustering;

import com.solrevex.core.license.ProductConstraintManager;
import com.solrevex.extension.modelsimulator.modelwizard.LicenseRestrictionStep;
import com.solrevex.gui.renderer.AbstractRenderer;
import com.solrevex.gui.renderer.DefaultReadable;
import com.solrevex.operator.IOContainer;
import com.solrevex.report.Reportable;

import java.awt.Component;

/**
 * A renderer for the cluster overview
 * 
 * 
 */
public class ClusterModelOverviewRenderer extends AbstractRenderer {

	public static final String RENDERER_NAME = "cluster_overview";

	@Override
	public String getName() {
		return RENDERER_NAME;
	}

	@Override
	public Component getVisualizationComponent(Object renderable, IOContainer ioContainer) {

		// check if we are allowed to run
		if (ProductConstraintManager.INSTANCE.getActiveLicense().getPrecedence() < 30) {
			return new LicenseRestrictionStep();
		}

		// The cast fails with ClassCastException for any other renderable type.
		ClusterModelVisualizerIOObject clusterModelViz = (ClusterModelVisualizerIOObject) renderable;
		return new ClusterModelOverview(clusterModelViz.getModel(), clusterModelViz.getDenormalizedModel(), clusterModelViz.getClusteredData(),
				clusterModelViz.getClusterAttributeDifferences());
	}

	@Override
	public Reportable createReportable(Object renderable, IOContainer ioContainer, int desiredWidth, int desiredHeight) {
		// Report output ignores the requested width and height and uses toString.
		return new DefaultReadable(renderable.toString());
	}

}
