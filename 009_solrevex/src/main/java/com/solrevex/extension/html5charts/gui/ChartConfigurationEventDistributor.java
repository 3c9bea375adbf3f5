package com.solrevex.extension.html5charts.gui;

import com.solrevex.extension.html5charts.gui.ChartConfigurationEvent.EventType;

import javax.swing.event.EventListenerList;

/**
 * Hands the events of a chart view to its listeners, such as the chart display and its
 * configuration panels. It only needs the list in which they are kept.
 */
@FunctionalInterface
public interface ChartConfigurationEventDistributor {

	/**
	 * @return the list of listeners
	 */
	EventListenerList getEventListenerList();

	default void registerEventListener(ChartConfigurationEventListener listener) {
		getEventListenerList().add(ChartConfigurationEventListener.class, listener);
	}

	default void removeEventListener(ChartConfigurationEventListener listener) {
		getEventListenerList().remove(ChartConfigurationEventListener.class, listener);
	}

	default void fireSettingChangedEvent() {
		fireEvent(EventType.SETTING_CHANGED);
	}

	default void fireConfigurationChangedEvent() {
		fireEvent(EventType.CONFIGURATION_CHANGED);
	}

	/**
	 * Tells every listener, in the order they were registered.
	 */
	default void fireEvent(EventType eventType) {
		ChartConfigurationEvent event = new ChartConfigurationEvent(eventType);
		for (ChartConfigurationEventListener listener : getEventListenerList().getListeners(ChartConfigurationEventListener.class)) {
			listener.chartConfigurationChanged(event);
		}
	}
}
