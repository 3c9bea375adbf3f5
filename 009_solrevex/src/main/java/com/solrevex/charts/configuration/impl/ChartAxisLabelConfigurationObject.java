package com.solrevex.charts.configuration.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The tick labels of an axis. The format is a Highcharts format string in which {y} (or {value})
 * stands for the value, e.g. "{y}%".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChartAxisLabelConfigurationObject {

	private boolean enabled = true;
	private String format;
	private ChartTextStyleObject style = new ChartTextStyleObject();

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public ChartTextStyleObject getStyle() {
		return style;
	}
}
