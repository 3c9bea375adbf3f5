package com.solrevex.charts.util;

import java.util.Objects;

/**
 * JavaScript a chart needs besides its description, and where in the page it runs: before the
 * chart is created, inside the callback run once it is drawn (with the chart as {@code chart}), or
 * after it. Scripts with the same text and position are equal.
 */
public class HTML5AdditionalScripts {

	/**
	 * Where a script runs, relative to the creation of its chart.
	 */
	public enum Position {
		BEFORE, DURING_CALLBACK, AFTER
	}

	private final String javaScript;
	private final Position position;

	public HTML5AdditionalScripts(String javaScript, Position position) {
		this.javaScript = javaScript;
		this.position = position;
	}

	public String getJavaScript() {
		return javaScript;
	}

	public Position getPosition() {
		return position;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		HTML5AdditionalScripts that = (HTML5AdditionalScripts) o;
		return javaScript.equals(that.javaScript) && position == that.position;
	}

	@Override
	public int hashCode() {
		return Objects.hash(javaScript, position);
	}
}
