/*
 * Holds a legend's settings for JSON. A new legend is shown and has no title, and getStyle hands
 * out the text style object as stored, so callers change it in place.
 */
package com.solrevex.charts.configuration.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The legend of a chart, with an optional title (HTML allowed).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChartLegendConfigurationObject {

	private boolean enabled = true;
	private String title;
	private ChartTextStyleObject style = new ChartTextStyleObject();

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

	public ChartTextStyleObject getStyle() {
		return style;
	}
}
