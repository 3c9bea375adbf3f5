/*
 * Provides the chart view, made of a left-bar control panel, a central chart display and an action
 * bar with a cancel action. The control panel and display share one event distributor and a
 * provider that reads this panel's data and chartConfig fields. updateDataPath fills those fields
 * and then fires a configuration-changed event, and both panels react to it. A new configuration
 * is suggested only when the data's hash differs from the previous one, so unchanged data keeps
 * the user's configuration. cleanUp removes and disposes the display panel that updateDataPath
 * added.
 */
package com.solrevex.extension.modelsimulator.preparation.charts;

import com.solrevex.charts.HTML5ChartRegistry;
import com.solrevex.charts.adapter.ChartDataAdapterFactory;
import com.solrevex.charts.configuration.ChartConfiguration;
import com.solrevex.charts.data.ChartData;
import com.solrevex.charts.plot.util.PlotConfigUtilities;
import com.solrevex.charts.util.ChartConfigUtilities;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.html5charts.gui.ChartConfigurationEventDistributor;
import com.solrevex.extension.html5charts.gui.ChartConfigurationProvider;
import com.solrevex.extension.html5charts.gui.chart.ChartDisplayPanel;
import com.solrevex.extension.modelsimulator.preparation.DataPath;
import com.solrevex.extension.modelsimulator.preparation.MainView;
import com.solrevex.extension.modelsimulator.preparation.ViewProvider;
import com.solrevex.extension.modelsimulator.ui.ActionBar;
import com.solrevex.repository.PersistentContentMapperStore;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.event.EventListenerList;

/**
 * This class is the central panel for the chart visualization and the configuration of the chart.
 */
public class ChartsPanel extends JPanel implements ViewProvider {

	private static final long serialVersionUID = -4609630178001772647L;
	private static final String CANCEL_ACTION_KEY = "Cancel";

	private ActionBar actionBar;

	private MainView mainView;
	private ChartsControlPanel chartsControlPanel;
	private ChartData data;
	
    private class CancelAction extends AbstractAction {

		private static final long serialVersionUID = -5253815946201411277L;

		CancelAction() {
			super(CANCEL_ACTION_KEY);
			putValue(SHORT_DESCRIPTION, "Cancels the current chart building and changes back to the main view.");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Clearing data makes the provider return null, which HTML5ChartControls treats as
			// nothing to rebuild.
			data = null;
			mainView.cancel();
		}
	}; 

	/**
	 * Starts empty and is replaced by a suggested configuration the first time updateDataPath sees
	 * new data.
	 */
	private ChartConfiguration chartConfig = ChartConfigUtilities.INSTANCE.createEmptyChartConfiguration();
	private ChartConfigurationEventDistributor distributor;
	/**
	 * Hash of the data that the current configuration was suggested for. It is null at first, so
	 * equals fails and the first update always suggests a configuration.
	 */
	private String lastDataHash;
	private ChartConfigurationProvider chartConfigurationProvider;
	private ChartDisplayPanel chartDisplayPanel;
    
	public ChartsPanel(MainView mainView) {
		this.mainView = mainView;
		initGUI();
	}
	
	private void initGUI() {
		actionBar = new ActionBar();
		actionBar.addAction(CANCEL_ACTION_KEY, new CancelAction(), true);
		actionBar.setActionEnabled(CANCEL_ACTION_KEY, true);		
        
        setBackground(Color.WHITE);
        setLayout(new BorderLayout());
        
		EventListenerList eventListener = new EventListenerList();
		// The distributor is a lambda over this single listener list, so every listener registered
		// through it, by the control and display panels, shares that list.
		distributor = () -> eventListener;
		
		chartConfigurationProvider = new ChartConfigurationProvider() {
			
			@Override
			public ChartData getData() {
				return getDataPathData();
			}

			@Override
			public ChartConfiguration getConfiguration() {
				return getDataPathChartConfiguration();
			}
		};
		chartsControlPanel = new ChartsControlPanel(chartConfigurationProvider, distributor);
	}
	
	public void updateDataPath(DataPath selectedDataPath) {
		// A new display panel is created and added on each call, so each call expects cleanUp to
		// have removed the previous one.
		chartDisplayPanel = new ChartDisplayPanel(chartConfigurationProvider, distributor);
		add(chartDisplayPanel, BorderLayout.CENTER);
		
		
		final ExampleSet exampleSet = selectedDataPath.getCurrentExampleSet();
		data = ChartDataAdapterFactory.INSTANCE.forObject(exampleSet);
		final String newHash = PersistentContentMapperStore.INSTANCE.createHash(data);
		// If the new hash matches lastDataHash, the existing chartConfig, including the user's
		// edits, is kept unchanged.
		if (!newHash.equals(lastDataHash)) { 
			chartConfig = HTML5ChartRegistry.INSTANCE.getChartProvider().createSuggestedDefaultConfiguration(data, false, PlotConfigUtilities.INSTANCE.getAllPlotTypes());
			
			// set title
			chartConfig.getTitleConfiguration().setTitle(selectedDataPath.getDataName());
			// The data name is stored as the title, but the title is switched off.
			chartConfig.getTitleConfiguration().setEnabled(false);
			lastDataHash = newHash;
		}
		// Fired on every call, even when the configuration was kept, so the listeners re-read data
		// and configuration from the provider.
		distributor.fireConfigurationChangedEvent();
	}
	
	private ChartData getDataPathData() {
		return data;
	}
	private ChartConfiguration getDataPathChartConfiguration() {
		return chartConfig;
	}
	
	@Override
	public ActionBar getActionBar() {
		return actionBar;
	}
	

	@Override
	public Component getLeftBarComponent() {
		return chartsControlPanel;
	}

	@Override
	public Component getMainComponent() {
		return this;
	}

	@Override
	public void cleanUp() {
		if( chartDisplayPanel != null ){
			remove(chartDisplayPanel);
			chartDisplayPanel.disposeChartPanel();
			chartDisplayPanel = null;
		}
	}
}
