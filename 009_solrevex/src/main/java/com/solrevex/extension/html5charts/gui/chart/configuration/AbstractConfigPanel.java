package com.solrevex.extension.html5charts.gui.chart.configuration;

import com.solrevex.extension.html5charts.gui.ChartConfigurationEventDistributor;
import com.solrevex.extension.html5charts.gui.ChartConfigurationProvider;

import java.util.List;

import javax.swing.JPanel;

/**
 * The base of the panels that change a chart's configuration: they change the provider's
 * configuration and tell the distributor.
 */
public abstract class AbstractConfigPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	protected final transient ChartConfigurationProvider provider;
	protected final transient ChartConfigurationEventDistributor eventDistributor;
	/** The plot types the user may choose. */
	protected final List<String> availablePlotTypes;

	protected AbstractConfigPanel(ChartConfigurationProvider provider, ChartConfigurationEventDistributor eventDistributor,
			List<String> availablePlotTypes) {
		this.provider = provider;
		this.eventDistributor = eventDistributor;
		this.availablePlotTypes = availablePlotTypes;
	}
}
