package com.solrevex.extension.html5charts.gui;

/**
 * Tells the parts of a chart view that its configuration or settings changed.
 */
public class ChartConfigurationEvent {

	/**
	 * What happened: the view was set up, the configuration changed (the chart is rebuilt), or a
	 * setting or the data changed (the chart is updated in place where it can be).
	 */
	public enum EventType {
		INIT_DONE, CONFIGURATION_CHANGED, SETTING_CHANGED
	}

	private final EventType eventType;

	public ChartConfigurationEvent(EventType eventType) {
		this.eventType = eventType;
	}

	public EventType getEventType() {
		return eventType;
	}
}
