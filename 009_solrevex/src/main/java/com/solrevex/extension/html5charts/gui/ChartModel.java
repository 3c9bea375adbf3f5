package com.solrevex.extension.html5charts.gui;

import com.solrevex.charts.HTML5ChartRegistry;
import com.solrevex.charts.configuration.ChartConfiguration;
import com.solrevex.charts.data.ChartData;
import com.solrevex.charts.util.ChartConfigUtilities;
import com.solrevex.repository.PersistentContentMapperStore;
import com.solrevex.tools.LogService;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;

import javax.swing.event.EventListenerList;

/**
 * The model of a renderer's chart view: its data, its configuration and the events between the
 * chart and its configuration panel. Where the user may configure the chart and a content key
 * prefix is given, the configuration is kept for data of the same columns under that prefix and
 * found again the next time such data is shown; else it is the initial one, or the one suggested
 * for the data.
 */
public class ChartModel implements ChartConfigurationProvider, ChartConfigurationEventDistributor {

	private final ChartData data;
	private final boolean userConfigurationAllowed;
	private final List<String> availablePlotTypes;
	private final EventListenerList listeners = new EventListenerList();
	private ChartConfiguration configuration;

	/**
	 * @param data
	 *            the data, may be null
	 * @param userConfigurationAllowed
	 *            whether the user may change the configuration
	 * @param availablePlotTypes
	 *            the plot types the user may choose, null for none
	 * @param contentKeyPrefix
	 *            the key the user's configuration is kept under, null to keep none
	 * @param initialConfiguration
	 *            the configuration shown unless the user's is kept, null to suggest one
	 */
	public ChartModel(ChartData data, boolean userConfigurationAllowed, List<String> availablePlotTypes,
			String contentKeyPrefix, ChartConfiguration initialConfiguration) {
		this.data = data;
		this.userConfigurationAllowed = userConfigurationAllowed;
		this.availablePlotTypes = availablePlotTypes;
		this.configuration = initialConfiguration;
		if (data == null) {
			return;
		}
		if (userConfigurationAllowed && contentKeyPrefix != null) {
			String hash = PersistentContentMapperStore.INSTANCE.createHash(data);
			String json = PersistentContentMapperStore.INSTANCE.retrieve(contentKeyPrefix, hash);
			if (json != null) {
				try {
					configuration = ChartConfigUtilities.INSTANCE.createConfigurationFromJson(json);
				} catch (IOException e) {
					LogService.getRoot().log(Level.WARNING, "Cannot read the kept chart configuration", e);
				}
			}
			registerEventListener(event -> PersistentContentMapperStore.INSTANCE.store(contentKeyPrefix, hash,
					ChartConfigUtilities.INSTANCE.createJsonFromConfiguration(configuration)));
		}
		if (configuration == null && HTML5ChartRegistry.INSTANCE.getChartProvider() != null) {
			configuration = HTML5ChartRegistry.INSTANCE.getChartProvider().createSuggestedDefaultConfiguration(data, true,
					availablePlotTypes);
		}
	}

	@Override
	public ChartData getData() {
		return data;
	}

	@Override
	public ChartConfiguration getConfiguration() {
		return configuration;
	}

	@Override
	public EventListenerList getEventListenerList() {
		return listeners;
	}

	public boolean isUserConfigurationAllowed() {
		return userConfigurationAllowed;
	}

	/**
	 * @return the plot types the user may choose, null for none
	 */
	public List<String> getAvailablePlotTypes() {
		return availablePlotTypes;
	}
}
