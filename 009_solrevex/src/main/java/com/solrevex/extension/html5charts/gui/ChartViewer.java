package com.solrevex.extension.html5charts.gui;

import com.solrevex.extension.html5charts.gui.ChartConfigurationEvent.EventType;
import com.solrevex.extension.html5charts.gui.chart.ChartDisplayPanel;
import com.solrevex.extension.html5charts.gui.chart.configuration.PlotControlPanel;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The result view of a chart: the chart, and beside it, where the user may configure it, the
 * choice of plot type and columns.
 */
public class ChartViewer extends JPanel {

	private static final long serialVersionUID = 1L;

	public ChartViewer(ChartModel model) {
		super(new BorderLayout());
		add(new ChartDisplayPanel(model, model), BorderLayout.CENTER);
		if (model.isUserConfigurationAllowed() && model.getAvailablePlotTypes() != null) {
			add(new PlotControlPanel(model, model, model.getAvailablePlotTypes()), BorderLayout.EAST);
		}
		model.fireEvent(EventType.INIT_DONE);
	}
}
