/*
 * Looks up the text vectorization model in the process results and asks the
 * "text_vectorization_model" renderer for its view. The whole results container is handed to the
 * renderer, and the view is added under the fixed key "Texts". If the model is missing, the error
 * is reported to the panel and logged.
 */
package com.solrevex.extension.modelsimulator.modelwizard.results;

import com.solrevex.extension.modelsimulator.operator.text.TextVectorizationModel;
import com.solrevex.gui.renderer.Renderer;
import com.solrevex.gui.renderer.RendererService;
import com.solrevex.operator.IOContainer;
import com.solrevex.operator.MissingIOObjectException;
import com.solrevex.tools.LogService;

import java.util.logging.Level;

import javax.swing.JComponent;

/**
 * Handles text results.
 *
 */
public class AnalyticsProcessResultHandlerText extends AnalyticsProcessResultHandler {

	private static final long serialVersionUID = 2320410948304582448L;

	/**
	 * Package access
	 */
	AnalyticsProcessResultHandlerText() {

	}

	@Override
	public void handleProcessResults(AnalyticsProcess owner, IOContainer results, WizardResultsPanel wizardResultsPanel) {
		try {
			// text vectorization model
			TextVectorizationModel textModel = results.get(TextVectorizationModel.class);

			Renderer textModelRenderer = RendererService.createRenderer(textModel,
					"text_vectorization_model");
			// Unlike the data statistics view, which passes null, this call passes the full
			// results container, so the renderer also gets the other objects in it. The cast
			// relies on the renderer returning a JComponent.
			JComponent textModelComponent = (JComponent) textModelRenderer.getVisualizationComponent(
					textModel, results);
			wizardResultsPanel.addResultComponent(textModelComponent, "Texts",
					"Texts", owner);
		} catch (MissingIOObjectException e) {
			// Nothing is exported for texts, so a failure here only reports the error for this
			// owner and logs it.
			wizardResultsPanel.handleProcessError(owner, e);
			LogService.getRoot().log(Level.SEVERE,
					"Expected result for auto model has not been delivered.", e);
		}
	}
}
