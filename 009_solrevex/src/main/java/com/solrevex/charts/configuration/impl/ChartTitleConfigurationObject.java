package com.solrevex.charts.configuration.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The title of a chart; shown only when enabled and set.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChartTitleConfigurationObject {

	private boolean enabled = true;
	private String title;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
