package com.solrevex.charts.configuration.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * How an axis is drawn: whether at all, the style of its title and its labels.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChartAxisStyleConfigurationObject {

	private boolean visible = true;
	private ChartTextStyleObject titleStyle = new ChartTextStyleObject();
	private ChartAxisLabelConfigurationObject labelConfiguration = new ChartAxisLabelConfigurationObject();

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public ChartTextStyleObject getTitleStyle() {
		return titleStyle;
	}

	public ChartAxisLabelConfigurationObject getLabelConfiguration() {
		return labelConfiguration;
	}
}
