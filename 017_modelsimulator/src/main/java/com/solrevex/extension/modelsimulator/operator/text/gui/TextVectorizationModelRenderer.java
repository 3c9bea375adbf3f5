/*
 * Supplies the view for a text vectorization model. When the active license's precedence is below
 * 30 it shows a LicenseRestrictionStep instead, and otherwise it shows a
 * TextVectorizationVisualization of the model. Reports hold only the model's toString text.
 */
package com.solrevex.extension.modelsimulator.operator.text.gui;

import com.solrevex.core.license.ProductConstraintManager;
import com.solrevex.extension.modelsimulator.modelwizard.LicenseRestrictionStep;
import com.solrevex.extension.modelsimulator.operator.text.TextVectorizationModel;
import com.solrevex.gui.renderer.AbstractRenderer;
import com.solrevex.gui.renderer.DefaultReadable;
import com.solrevex.operator.IOContainer;
import com.solrevex.report.Reportable;

import java.awt.Component;

/**
 * A renderer for the Text Vectorization model
 *
 */
public class TextVectorizationModelRenderer extends AbstractRenderer {

	public static final String RENDERER_NAME = "text_vectorization_model";

	@Override
	public String getName() {
		return RENDERER_NAME;
	}

	@Override
	public Component getVisualizationComponent(Object renderable, IOContainer ioContainer) {
		if(ProductConstraintManager.INSTANCE.getActiveLicense().getPrecedence() < 30) {
			return new LicenseRestrictionStep();
		} else {
			// The renderable must be a TextVectorizationModel; any other object makes this cast
			// throw ClassCastException.
			TextVectorizationModel textVectorizationModel = (TextVectorizationModel) renderable;
			return new TextVectorizationVisualization(textVectorizationModel);
		}
	}

	@Override
	public Reportable createReportable(Object renderable, IOContainer ioContainer, int desiredWidth, int desiredHeight) {
		// The requested width and height are ignored; the report holds only the model's toString
		// text.
		return new DefaultReadable(renderable.toString());
	}
}
