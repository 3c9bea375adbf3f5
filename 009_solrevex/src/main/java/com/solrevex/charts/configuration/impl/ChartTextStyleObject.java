package com.solrevex.charts.configuration.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The style of a text: bold or not, and its CSS colour (null for the default).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChartTextStyleObject {

	private boolean bold;
	private String color;

	public boolean isBold() {
		return bold;
	}

	public void setBold(boolean bold) {
		this.bold = bold;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}
}
