/*
 * Lays out the chart controls that ChartsPanel shows in its left bar. The panel stacks a title, a
 * fixed 95-pixel gap, and a vertically scrolling area. That area holds the HTML5 chart controls,
 * built from the given provider and event distributor for all plot types.
 */
package com.solrevex.extension.modelsimulator.preparation.charts;

import com.solrevex.charts.plot.util.PlotConfigUtilities;
import com.solrevex.extension.html5charts.gui.ChartConfigurationEventDistributor;
import com.solrevex.extension.html5charts.gui.ChartConfigurationProvider;
import com.solrevex.extension.modelsimulator.preparation.TitleComponent;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.gui.tools.ExtendedJScrollPane;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.ScrollPaneConstants;

/**
 * Panel with the charts title and the chart configuration controls.
 */
class ChartsControlPanel extends JPanel {

	private static final long serialVersionUID = -3305469276076213048L;
	
	private static final String CHARTS_TITLE = "Charts";
	
	ChartsControlPanel(ChartConfigurationProvider provider, ChartConfigurationEventDistributor distributor) {
		initGUI(provider, distributor);
	}

	private void initGUI(ChartConfigurationProvider provider, ChartConfigurationEventDistributor distributor) {

		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(0, 0, 0, 0);
		// REMAINDER puts each added component on its own full-width row, so the title, gap and
		// scroll pane stack top to bottom in the order they are added.
		c.gridwidth = GridBagConstraints.REMAINDER;

		TitleComponent titleLabel = new TitleComponent(ChartTools.NEUTRAL3_COLOR, getBackground());
		titleLabel.setTitle(CHARTS_TITLE);
		add(titleLabel, c);
		// weighty is still 0 at this point, so the title and gap keep their natural heights.
		add(Box.createVerticalStrut(95), c);
		JPanel controlPanelContainer = new JPanel(new BorderLayout());

		ExtendedJScrollPane containerPane = new ExtendedJScrollPane(controlPanelContainer);
		// Horizontal scrolling is off, so the controls must fit the width; HTML5ChartControls
		// fixes its plot panel at 240 pixels wide.
		containerPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		containerPane.setBorder(null);
		// Only the scroll pane gets vertical weight, so it absorbs all extra height.
		c.weighty = 1.0;
		add(containerPane, c);
		
		
		HTML5ChartControls chartControlPanel = new HTML5ChartControls(provider, distributor, PlotConfigUtilities.INSTANCE.getAllPlotTypes());
		controlPanelContainer.add(chartControlPanel, BorderLayout.CENTER);
		
	}
}
