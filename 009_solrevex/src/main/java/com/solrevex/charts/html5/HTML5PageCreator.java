package com.solrevex.charts.html5;

import com.solrevex.charts.util.HTML5ChartDescriptionContainer;

/**
 * Creates the HTML pages the chart browser shows.
 */
public interface HTML5PageCreator {

	/**
	 * @param chartDescription
	 *            the charts of the page
	 * @return a page showing the charts
	 */
	String createChartPageHTML5(HTML5ChartDescriptionContainer chartDescription);

	/**
	 * @param errorMessage
	 *            the message
	 * @return a page showing the message as an error
	 */
	String createErrorPageHTML5(String errorMessage);

}
