/*
 * Reads an example set of attribute weights from the process results and turns each row into a
 * KeyAndValue pair of attribute name and weight. It shows the pairs in a styled table built by the
 * static getWeightsVisualizationComponent, which can also be called from elsewhere in the package
 * with any list. The view and the raw weights example set are both registered under "Weights by
 * Correlation". If the example set is missing, the error is reported to the panel and logged.
 */
package com.solrevex.extension.modelsimulator.modelwizard.results;

import com.solrevex.example.Attribute;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.tools.KeyAndValue;
import com.solrevex.gui.tools.ExtendedJScrollPane;
import com.solrevex.gui.tools.ExtendedJTable;
import com.solrevex.operator.IOContainer;
import com.solrevex.operator.MissingIOObjectException;
import com.solrevex.tools.LogService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.table.TableModel;

/**
 * Handles the weights result to create the data view for the auto model results.
 *
 */
public class AnalyticsProcessResultHandlerWeights extends AnalyticsProcessResultHandler {

	private static final long serialVersionUID = 7449337407402330601L;

	/**
	 * These are attribute names looked up in the weights example set, so they must match the names
	 * in that set exactly.
	 */
	static final String ATTRIBUTE_NAME = "Attribute";

	static final String WEIGHT_NAME = "Weight";

	/**
	 * Package access
	 */
	AnalyticsProcessResultHandlerWeights() {

	}

	@Override
	public void handleProcessResults(AnalyticsProcess owner, IOContainer results, WizardResultsPanel wizardResultsPanel) {
		try {
			ExampleSet weights = results.get(ExampleSet.class);
			List<KeyAndValue> weightValues = new ArrayList<>();
			Attribute nameAttribute = weights.getAttributes().get(ATTRIBUTE_NAME);
			Attribute weightAttribute = weights.getAttributes().get(WEIGHT_NAME);
			// Each row yields one pair, in iteration order. For example, a row with name "age" and
			// weight 0.42 becomes new KeyAndValue("age", 0.42, false, true).
			for (Example example : weights) {
				// The name is read through its string form, while the weight on the next statement
				// is read as the raw double value.
				String name = example.getValueAsString(nameAttribute);
				double weight = example.getValue(weightAttribute);
				weightValues.add(new KeyAndValue(name, weight, false, true));
			}
			JPanel weightsComponent = getWeightsVisualizationComponent(weightValues);
			wizardResultsPanel.addResultComponent(weightsComponent, "Weights by Correlation",
					"Weights by Correlation", owner);

			// The export is the original example set, not the list of pairs built for the table.
			wizardResultsPanel.addExportableResult("Weights by Correlation", weights);
		} catch (MissingIOObjectException e) {
			wizardResultsPanel.handleProcessError(owner, e);
			LogService.getRoot().log(Level.SEVERE,
					"Expected result for auto model has not been delivered.", e);
		}
	}

	/**
	 * Creates the component to visualize the attribute weights.
	 *
	 * @param weightValues
	 *            the weights and attribute names
	 * @return the panel showing the weights as a table
	 */
	static JPanel getWeightsVisualizationComponent(List<KeyAndValue> weightValues) {
		// A BorderLayout with the scroll pane in CENTER lets the table fill the panel. The empty
		// border pads the panel by 10 pixels at the top and 16 on the other sides.
		JPanel weightsComponent = new JPanel(new BorderLayout());
		weightsComponent.setBorder(BorderFactory.createEmptyBorder(10, 16, 16, 16));
		weightsComponent.setBackground(Color.WHITE);

		TableModel weightsTableModel = new WeightsTableModel(weightValues);
		ExtendedJTable weightsTable = new ExtendedJTable(weightsTableModel, true, false, true, true, false);
		weightsTable.setBackground(Color.WHITE);
		weightsTable.setRowHighlighting(true);
		weightsTable.setRowHeight(32);
		// Cell drawing goes through WeightsTableRenderer instead of the table's default renderer.
		weightsTable.setColoredTableCellRenderer(new WeightsTableRenderer());
		weightsTable.setRowHighlighting(true);

		ExtendedJScrollPane weightsTablePane = new ExtendedJScrollPane(weightsTable);
		weightsTablePane.setBackground(Color.WHITE);
		// The viewport is painted white as well, so the area below the last row matches the table.
		weightsTablePane.getViewport().setBackground(Color.WHITE);
		// Removing the scroll pane's own border leaves the panel's empty padding as the only frame
		// around the table.
		weightsTablePane.setBorder(null);
		weightsComponent.add(weightsTablePane, BorderLayout.CENTER);
		return weightsComponent;
	}

}
