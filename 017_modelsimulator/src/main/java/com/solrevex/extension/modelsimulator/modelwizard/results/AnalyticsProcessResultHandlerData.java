/*
 * Pulls the example set and its preparation statistics out of the process results and builds two
 * views from them on the results panel. The first is a white, padded, scrollable selection table
 * under the key "Data", whose example set is also registered as exportable. The second is a
 * statistics view built by the "data_statistics" renderer under the key "Statistics". If either
 * object cannot be taken from the container, the error goes to the panel and is logged.
 */
package com.solrevex.extension.modelsimulator.modelwizard.results;

import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.dataviewer.SelectionDataTable;
import com.solrevex.extension.modelsimulator.operator.cleansing.StatisticsIOObject;
import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;
import com.solrevex.gui.renderer.Renderer;
import com.solrevex.gui.renderer.RendererService;
import com.solrevex.gui.tools.ExtendedJScrollPane;
import com.solrevex.operator.IOContainer;
import com.solrevex.operator.MissingIOObjectException;
import com.solrevex.tools.LogService;

import java.awt.Color;
import java.awt.Component;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

/**
 * Handles the data set and the statistics results to create the new data view for the auto model results.
 *
 */
public class AnalyticsProcessResultHandlerData extends AnalyticsProcessResultHandler {

	private static final long serialVersionUID = -7019279189881563830L;

	/**
	 * Package access
	 */
	AnalyticsProcessResultHandlerData() {

	}

	@Override
	public void handleProcessResults(AnalyticsProcess owner, IOContainer results, WizardResultsPanel wizardResultsPanel) {
		// Both results.get calls run before any addResultComponent call, so a missing example set
		// or statistics object adds no view at all and leaves only the error.
		try {
			// data view
			SelectionDataTable dataComponent = new SelectionDataTable(Color.WHITE);
			ExampleSet exampleSet = results.get(ExampleSet.class);
			StatisticsIOObject statisticsIOObject = results.get(StatisticsIOObject.class);
			PreparationStatistics statistics = statisticsIOObject.getStatistics();
			dataComponent.setExampleSet(exampleSet, statistics);
			ExtendedJScrollPane dataPane = new ExtendedJScrollPane(dataComponent);
			dataPane.setBackground(Color.WHITE);
			// Setting only the scroll pane's background would leave its child components in their
			// own colours, so each direct child is set white as well.
			for (Component c : dataPane.getComponents()) {
				c.setBackground(Color.WHITE);
			}
			dataPane.setBorder(BorderFactory.createEmptyBorder(16, 16, 16, 16));
			// The title and the key are both "Data". The exportable result on the next statement
			// uses the same "Data" key as this view.
			wizardResultsPanel.addResultComponent(dataPane, "Data",
					"Data", owner);
			wizardResultsPanel.addExportableResult("Data", exampleSet);

			// special data view
			Renderer statisticsRenderer = RendererService.createRenderer(statisticsIOObject,
					"data_statistics");
			// The cast relies on the "data_statistics" renderer returning a JComponent. Passing
			// null as the container gives the renderer no other result objects to draw on.
			JComponent statisticsComponent = (JComponent) statisticsRenderer.getVisualizationComponent(statisticsIOObject, null);
			wizardResultsPanel.addResultComponent(statisticsComponent, "Statistics",
					"Statistics", owner);
		} catch (MissingIOObjectException e) {
			// The panel is told about the failure for this owner first, and the full exception is
			// then logged at SEVERE level.
			wizardResultsPanel.handleProcessError(owner, e);
			LogService.getRoot().log(Level.SEVERE,
					"Expected result for auto model has not been delivered.", e);
		}
	}
}
