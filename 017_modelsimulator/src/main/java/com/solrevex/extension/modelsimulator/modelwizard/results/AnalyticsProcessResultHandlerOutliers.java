/*
 * Shows the example set from the process results as a plain data table whose columns are sized to
 * fit the width, inside a white, padded scroll pane. The table is added to the results panel as a
 * view and also as an exportable result. The key is built from the owning process's key rather
 * than being fixed, so each owning process gets its own outlier entry. If the example set is
 * missing, the error is reported to the panel and logged.
 */
package com.solrevex.extension.modelsimulator.modelwizard.results;

import com.solrevex.example.ExampleSet;
import com.solrevex.gui.tools.ExtendedJScrollPane;
import com.solrevex.gui.viewer.DataViewerTable;
import com.solrevex.operator.IOContainer;
import com.solrevex.operator.MissingIOObjectException;
import com.solrevex.tools.LogService;

import java.awt.Color;
import java.awt.Component;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.JTable;

/**
 * Handles the outliers result to create the new data view for the auto model results.
 *
 */
public class AnalyticsProcessResultHandlerOutliers extends AnalyticsProcessResultHandler {

	private static final long serialVersionUID = -4741328395431218033L;

	/**
	 * Package access
	 */
	AnalyticsProcessResultHandlerOutliers() {

	}

	@Override
	public void handleProcessResults(AnalyticsProcess owner, IOContainer results, WizardResultsPanel wizardResultsPanel) {
		try {
			ExampleSet exampleSet = results.get(ExampleSet.class);
			DataViewerTable dataComponent = new DataViewerTable();
			dataComponent.setBackground(Color.WHITE);
			// AUTO_RESIZE_ALL_COLUMNS stretches or shrinks every column so the table fits the
			// viewport width instead of scrolling sideways.
			dataComponent.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
			for (Component c : dataComponent.getComponents()) {
				c.setBackground(Color.WHITE);
			}
			// The data is set only after the table and its children have been styled.
			dataComponent.setExampleSet(exampleSet);
			ExtendedJScrollPane dataPane = new ExtendedJScrollPane(dataComponent);
			dataPane.setBackground(Color.WHITE);
			for (Component c : dataPane.getComponents()) {
				c.setBackground(Color.WHITE);
			}
			dataPane.setBorder(BorderFactory.createEmptyBorder(16, 16, 16, 16));
			// For an owner key "P1", the key becomes "P1.Outlier Data" and the visible title
			// becomes "P1 - Outlier Data".
			String key = owner.getKey() + "." + "Outlier Data";
			wizardResultsPanel.addResultComponent(dataPane, owner.getKey() + " - " + "Outlier Data",
					key, owner);
			// The export is registered under the dotted key, not under the title.
			wizardResultsPanel.addExportableResult(key, exampleSet);
		} catch (MissingIOObjectException e) {
			wizardResultsPanel.handleProcessError(owner, e);
			LogService.getRoot().log(Level.SEVERE,
					"Expected result for auto model has not been delivered.", e);
		}
	}
}
