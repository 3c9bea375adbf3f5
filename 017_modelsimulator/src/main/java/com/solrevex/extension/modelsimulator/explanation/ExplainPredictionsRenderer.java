/*
 * Renders an explain-predictions result as a scrollable, weight-coloured table. If the active
 * license precedence is below 30, a restriction panel is returned instead. Otherwise the result's
 * per-example weight lists are turned into name-to-weight maps and handed, with the data, to
 * ExplainPredictionsDataViewerTable, which is placed in a padded white scroll pane. Reports get
 * only the result's text form.
 */
package com.solrevex.extension.modelsimulator.explanation;

import com.solrevex.core.license.ProductConstraintManager;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.modelwizard.LicenseRestrictionStep;
import com.solrevex.extension.modelsimulator.operator.scoring.ExplainPredictionsIOObject;
import com.solrevex.extension.modelsimulator.tools.KeyAndValue;
import com.solrevex.gui.look.Colors;
import com.solrevex.gui.renderer.AbstractRenderer;
import com.solrevex.gui.renderer.DefaultReadable;
import com.solrevex.gui.tools.ExtendedJScrollPane;
import com.solrevex.gui.viewer.DataViewerTable;
import com.solrevex.operator.IOContainer;
import com.solrevex.report.Reportable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class ExplainPredictionsRenderer extends AbstractRenderer {

	public static final String RENDERER_NAME = "model_explanations";

	@Override
	public String getName() {
		return RENDERER_NAME; 
	}

	@Override
	public Component getVisualizationComponent(Object renderable, IOContainer ioContainer) {
		// licenses below precedence 30 get no access
		if (ProductConstraintManager.INSTANCE.getActiveLicense().getPrecedence() < 30) {
			return new LicenseRestrictionStep();
		}

		DataViewerTable dataTable = getDataTable(renderable);

		JPanel mainPanel = new JPanel(new BorderLayout());
		ExtendedJScrollPane tableScrollPane = new ExtendedJScrollPane(dataTable);
		tableScrollPane.setOpaque(true);
		tableScrollPane.setBorder(BorderFactory.createEmptyBorder(15, 10, 10, 10));
		tableScrollPane.setBackground(Colors.WHITE);
		tableScrollPane.getViewport().setBackground(Colors.WHITE);
		
		mainPanel.add(tableScrollPane, BorderLayout.CENTER);
		dataTable.unpack();
		return mainPanel;
	}

	private DataViewerTable getDataTable(Object renderable){
		// The cast expects an ExplainPredictionsIOObject; any other object throws
		// ClassCastException.
		ExplainPredictionsIOObject explainPredictionsIOObject = (ExplainPredictionsIOObject) renderable;
		ExampleSet exampleSet = explainPredictionsIOObject.getData();

		List<List<KeyAndValue>> allSortedWeights = explainPredictionsIOObject.getWeights();
		// Stays null when the result has no weights, which makes the table paint regular cells
		// white.
		List<Map<String, Double>> importanceMapping = null;
		if (allSortedWeights != null) {
			// Build the required mapping from the weight lists: List<Map<attrName, weight>>
			importanceMapping = new ArrayList<>(exampleSet.size());
			for (List<KeyAndValue> weightsForExample : allSortedWeights) {
				Map<String, Double> mapping = new HashMap<>();
				for (KeyAndValue kv : weightsForExample) {
					// A repeated key keeps the last weight, and the list order is dropped because
					// the table looks weights up by attribute name.
					mapping.put(kv.getKey(), kv.getValue());
				}
				importanceMapping.add(mapping);
			}
		}

		DataViewerTable dataTable = new ExplainPredictionsDataViewerTable(importanceMapping);
		dataTable.setExampleSet(exampleSet);


		return dataTable;
	}

	@Override
	public Reportable createReportable(Object renderable, IOContainer ioContainer, int desiredWidth, int desiredHeight){
		return new DefaultReadable(renderable.toString());
	}

}
