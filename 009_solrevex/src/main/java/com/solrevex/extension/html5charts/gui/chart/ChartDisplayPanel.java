package com.solrevex.extension.html5charts.gui.chart;

import com.solrevex.charts.HTML5ChartRegistry;
import com.solrevex.charts.configuration.ChartConfiguration;
import com.solrevex.charts.data.ChartData;
import com.solrevex.extension.html5charts.gui.ChartConfigurationEvent;
import com.solrevex.extension.html5charts.gui.ChartConfigurationEventDistributor;
import com.solrevex.extension.html5charts.gui.ChartConfigurationEventListener;
import com.solrevex.extension.html5charts.gui.ChartConfigurationProvider;
import com.solrevex.tools.LogService;

import java.awt.BorderLayout;
import java.util.logging.Level;

import javax.swing.JPanel;

/**
 * Shows the chart of a provider's configuration and data in the registered chart GUI, and draws
 * it anew on each event of the distributor: rebuilt when the view is set up or the configuration
 * changed, updated in place when a setting or the data changed. A chart that cannot be drawn is
 * shown as its error.
 */
public class ChartDisplayPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final transient ChartConfigurationProvider provider;
	private final transient ChartConfigurationEventDistributor distributor;
	private final transient ChartGUI chartGUI;
	private final transient ChartConfigurationEventListener listener = this::update;

	public ChartDisplayPanel(ChartConfigurationProvider provider, ChartConfigurationEventDistributor distributor) {
		this(provider, distributor, false);
	}

	/**
	 * @param lightweightDisplay
	 *            whether the chart is drawn off screen, lighter on resources
	 * @throws IllegalStateException
	 *             if no chart GUI is registered
	 */
	public ChartDisplayPanel(ChartConfigurationProvider provider, ChartConfigurationEventDistributor distributor,
			boolean lightweightDisplay) {
		super(new BorderLayout());
		HTML5ChartGUIProvider guiProvider = ChartGUIRegistry.INSTANCE.getChartGUIProvider();
		if (guiProvider == null) {
			throw new IllegalStateException("No chart GUI is registered");
		}
		this.provider = provider;
		this.distributor = distributor;
		this.chartGUI = guiProvider.createGuiInstance(lightweightDisplay);
		add(chartGUI.getComponent(), BorderLayout.CENTER);
		distributor.registerEventListener(listener);
	}

	private void update(ChartConfigurationEvent event) {
		ChartData data = provider.getData();
		ChartConfiguration configuration = provider.getConfiguration();
		if (data == null || configuration == null) {
			return;
		}
		try {
			chartGUI.setChartDescription(HTML5ChartRegistry.INSTANCE.getChartProvider().createChartDescription(configuration, data),
					event.getEventType() != ChartConfigurationEvent.EventType.SETTING_CHANGED);
		} catch (RuntimeException e) {
			LogService.getRoot().log(Level.WARNING, "Cannot create the chart", e);
			chartGUI.setError(String.valueOf(e.getMessage()));
		}
	}

	public ChartGUI getChartGUI() {
		return chartGUI;
	}

	/**
	 * Stops listening to the distributor and releases the chart GUI.
	 */
	public void disposeChartPanel() {
		distributor.removeEventListener(listener);
		chartGUI.disposeGUI();
	}
}
