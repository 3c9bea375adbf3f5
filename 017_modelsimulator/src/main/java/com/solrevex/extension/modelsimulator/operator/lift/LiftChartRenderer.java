/*
 * Display renderer registered as "lift_chart". Each call to getVisualizationComponent builds a new
 * LiftChart panel from the result object's test data and target class, and reports use the
 * object's toString text.
 */
package com.solrevex.extension.modelsimulator.operator.lift;

import com.solrevex.gui.renderer.AbstractRenderer;
import com.solrevex.gui.renderer.DefaultReadable;
import com.solrevex.operator.IOContainer;
import com.solrevex.report.Reportable;

import java.awt.Component;

public class LiftChartRenderer extends AbstractRenderer {

	public static final String RENDERER_NAME = "lift_chart";

	@Override
	public String getName() {
		return RENDERER_NAME;
	}

	@Override
	public Component getVisualizationComponent(Object renderable, IOContainer ioContainer) {
		// The cast assumes this renderer only receives LiftChartIOObject results.
		LiftChartIOObject liftChartIOObject = (LiftChartIOObject) renderable;
		return new LiftChart(liftChartIOObject.getTestData(), liftChartIOObject.getTargetClass());
	}

	@Override
	public Reportable createReportable(Object renderable, IOContainer ioContainer, int desiredWidth, int desiredHeight) {
		return new DefaultReadable(renderable.toString());
	}

}
