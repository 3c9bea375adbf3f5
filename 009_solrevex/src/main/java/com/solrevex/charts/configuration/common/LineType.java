package com.solrevex.charts.configuration.common;

/**
 * How a line is drawn.
 */
public enum LineType {

	SOLID("Solid"), DASH("Dash"), DOT("Dot");

	private final String dashStyle;

	LineType(String dashStyle) {
		this.dashStyle = dashStyle;
	}

	/**
	 * @return the Highcharts dash style of the line type
	 */
	public String getDashStyle() {
		return dashStyle;
	}
}
