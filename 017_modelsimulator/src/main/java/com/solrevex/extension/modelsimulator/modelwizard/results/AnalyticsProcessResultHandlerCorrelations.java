/*
 * Shows the correlation matrix from an analytics run as a single table tab named "Correlations".
 * handleProcessResults fetches the NumericalMatrix from the results container and renders it with
 * the "Table View" renderer. It then drops the inner scroll pane border and adds a 16 pixel white
 * margin. If the container holds no matrix, the error goes to the results panel's error handling
 * and is logged as severe, and no tab is added.
 */
package com.solrevex.extension.modelsimulator.modelwizard.results;

import com.solrevex.gui.renderer.RendererService;
import com.solrevex.gui.renderer.math.NumericalMatrixTableRenderer;
import com.solrevex.operator.IOContainer;
import com.solrevex.operator.MissingIOObjectException;
import com.solrevex.operator.visualization.dependencies.NumericalMatrix;
import com.solrevex.tools.LogService;

import java.awt.Color;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JScrollPane;

/**
 * Handles the correlation matrix delivered by an analytics process.
 *
 */
public class AnalyticsProcessResultHandlerCorrelations extends AnalyticsProcessResultHandler {

	private static final long serialVersionUID = 392766577264814782L;

	AnalyticsProcessResultHandlerCorrelations() {
	}

	@Override
	public void handleProcessResults(AnalyticsProcess owner, IOContainer results, WizardResultsPanel wizardResultsPanel) {
		try {
			NumericalMatrix correlationMatrix = results.get(NumericalMatrix.class);
			NumericalMatrixTableRenderer correlationMatrixRenderer = (NumericalMatrixTableRenderer) RendererService
					.createRenderer(correlationMatrix, "Table View");
			JComponent correlationComponent = (JComponent) correlationMatrixRenderer
					.getVisualizationComponent(correlationMatrix, results);
			// The border is removed only when the first child is a JScrollPane; any other layout
			// is left as rendered.
			if (correlationComponent.getComponentCount() > 0 && correlationComponent.getComponent(0) instanceof JScrollPane) {
				((JScrollPane) correlationComponent.getComponent(0)).setBorder(null);
			}
			correlationComponent.setBackground(Color.WHITE);
			correlationComponent.setBorder(BorderFactory.createEmptyBorder(16, 16, 16, 16));
			// The title and key are both the fixed "Correlations", unlike the cluster tabs, which
			// put the owner's key in front.
			wizardResultsPanel.addResultComponent(correlationComponent, "Correlations", "Correlations", owner);
		} catch (MissingIOObjectException e) {
			wizardResultsPanel.handleProcessError(owner, e);
			LogService.getRoot().log(Level.SEVERE, "Expected result for auto model has not been delivered.", e);
		}
	}

}
