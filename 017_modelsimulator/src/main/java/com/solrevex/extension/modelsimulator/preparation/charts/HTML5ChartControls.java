/*
 * Rebuilds the plot configuration controls whenever the shared event distributor reports that
 * initialization finished or the configuration changed. Each rebuild reads the configuration and
 * data from the provider, and does nothing if either is null. Otherwise it replaces all children
 * with a 240-pixel-wide plot control panel, followed by glue that takes the remaining height.
 */
package com.solrevex.extension.modelsimulator.preparation.charts;

import com.solrevex.charts.configuration.ChartConfiguration;
import com.solrevex.charts.data.ChartData;
import com.solrevex.extension.html5charts.gui.ChartConfigurationEventDistributor;
import com.solrevex.extension.html5charts.gui.ChartConfigurationProvider;
import com.solrevex.extension.html5charts.gui.chart.configuration.AbstractConfigPanel;
import com.solrevex.extension.html5charts.gui.chart.configuration.PlotControlPanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.Box;
import javax.swing.JPanel;

/**
 * Configuration panel for HTML5 chart
 */
class HTML5ChartControls extends AbstractConfigPanel {

	private static final long serialVersionUID = -7320859445449819842L;
	
	HTML5ChartControls(ChartConfigurationProvider provider, 
			ChartConfigurationEventDistributor eventDistributor, 
			List<String> availablePlotTypes) {
		super(provider, eventDistributor, availablePlotTypes);
		// Other event types leave the current controls unchanged.
		this.eventDistributor.registerEventListener(e -> {
			switch (e.getEventType()) {
			case INIT_DONE:
			case CONFIGURATION_CHANGED:
				updateChartControls();
				break;
			default:
				break;
			}
		});
		initGUI();
	}

	private void initGUI() {
		setLayout(new GridBagLayout());
	}
	
	private void updateChartControls() {
		final ChartConfiguration config = provider.getConfiguration();
		final ChartData data = provider.getData();
		if (config == null || data == null) {
			return;
		}
		
		// All previous children are discarded, so a new PlotControlPanel is created on every
		// rebuild.
		removeAll();
		
		final GridBagConstraints gbc = new GridBagConstraints();
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(0, 0, 0, 0);
		gbc.gridwidth = GridBagConstraints.REMAINDER;

		add(createPlotPanel(), gbc);
		gbc.weighty = 1.0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		// The glue takes all extra vertical space, keeping the plot panel at its own height at the
		// top.
		add(Box.createVerticalGlue(), gbc);
		// The children changed after the panel may already be showing, so the layout and painting
		// must be redone.
		revalidate();
		repaint();
	}

	private JPanel createPlotPanel() {
		PlotControlPanel plotControlPanel = new PlotControlPanel(provider, eventDistributor, availablePlotTypes) {
			private static final long serialVersionUID = 2588181748500612854L;
			@Override 
			public Dimension getMaximumSize() {
				// Minimum, preferred and maximum widths are all fixed at 240, so the panel never
				// grows or shrinks horizontally, while heights come from the superclass.
				return new Dimension(240, super.getMaximumSize().height);
			}
			@Override 
			public Dimension getMinimumSize() {
				return new Dimension(240, super.getMinimumSize().height);
			}
			@Override 
			public Dimension getPreferredSize() {
				return new Dimension(240, super.getPreferredSize().height);
			}
		};
		plotControlPanel.setBackground(getBackground());
		return plotControlPanel;
	}

}
