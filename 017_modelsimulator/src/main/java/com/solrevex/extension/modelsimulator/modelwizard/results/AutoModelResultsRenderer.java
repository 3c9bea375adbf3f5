/*
 * Registers a renderer for Auto Model result objects under the name "auto_model_results". On
 * screen it shows an AutoModelResultsComponent built for the object, and in reports it shows the
 * object's plain toString text.
 */
package com.solrevex.extension.modelsimulator.modelwizard.results;

import com.solrevex.gui.renderer.AbstractRenderer;
import com.solrevex.gui.renderer.DefaultReadable;
import com.solrevex.operator.IOContainer;
import com.solrevex.report.Reportable;

import java.awt.Component;

/**
 * Renders the results of the Auto Model process.
 *
 */
public class AutoModelResultsRenderer extends AbstractRenderer {

	public static final String RENDERER_NAME = "auto_model_results";

	@Override
	public String getName() {
		return RENDERER_NAME;
	}

	@Override
	public Component getVisualizationComponent(Object renderable, IOContainer ioContainer) {
		// The renderable must be an AutoModelResults, or the cast fails. The container is not
		// used.
		return new AutoModelResultsComponent((AutoModelResults) renderable);
	}

	@Override
	public Reportable createReportable(Object renderable, IOContainer ioContainer, int desiredWidth,
									   int desiredHeight) {
		// The report shows the plain-text toString of the result object, the text counterpart of
		// the HTML summary. The size hints are ignored.
		return new DefaultReadable(renderable.toString());
	}

}
