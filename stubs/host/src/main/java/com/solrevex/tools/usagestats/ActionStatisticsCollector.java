/*
 * Stand-in for the absent host program: the usage statistics. The stand-in sends nothing anywhere;
 * it only logs each event.
 */
package com.solrevex.tools.usagestats;

import com.solrevex.tools.LogService;

import java.util.List;

public enum ActionStatisticsCollector {

	INSTANCE;

	/** Starts timing an action; the stand-in counts no time, so the handle is null. */
	public Object startTimer(String type, String value, String arg, Object context) {
		return null;
	}

	public void stopTimer(Object timer) {
		// no time counted
	}

	public static ActionStatisticsCollector getInstance() {
		return INSTANCE;
	}

	public void log(String type, String value, String arg) {
		LogService.getRoot().fine(() -> "usage: " + type + " " + value + " " + arg);
	}

	public void logRowLimitExceeded() {
		log("row-limit", "exceeded", null);
	}

	public void logHTML5VisualizationBrowserException(Throwable t) {
		log("html5_visualization", "browser_exception", String.valueOf(t));
	}

	public void logHTML5VisualizationFailure(List<?> plotTypes, Throwable t) {
		log("html5_visualization", "failure", plotTypes + " " + t);
	}

	public void logHTML5VisualizationExport(List<?> plotTypes, String format) {
		log("html5_visualization", "export", plotTypes + " " + format);
	}
}
