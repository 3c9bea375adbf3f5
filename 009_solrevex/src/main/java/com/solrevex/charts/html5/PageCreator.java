package com.solrevex.charts.html5;

/**
 * Hands out the page creator the chart GUIs use.
 */
public enum PageCreator {

	INSTANCE;

	public HTML5PageCreator getPageCreator() {
		return HTML5HighChartsPageCreator.INSTANCE;
	}
}
