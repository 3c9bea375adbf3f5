package com.solrevex.charts.configuration.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The tooltip shown over a data point. A value suffix is appended to every value shown; a shared
 * tooltip shows the points of all series at the same x value.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChartTooltipConfigurationObject {

	private boolean enabled = true;
	private boolean shared;
	private String valueSuffix;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isShared() {
		return shared;
	}

	public void setShared(boolean shared) {
		this.shared = shared;
	}

	public String getValueSuffix() {
		return valueSuffix;
	}

	public void setValueSuffix(String valueSuffix) {
		this.valueSuffix = valueSuffix;
	}
}
