package com.solrevex.extension.html5charts.gui.chart;

import com.solrevex.charts.util.HTML5ChartDescriptionContainer;

import javax.swing.JComponent;

/**
 * A component that shows charts from their descriptions.
 */
public interface ChartGUI {

	/**
	 * Shows the charts.
	 *
	 * @param chartDescription
	 *            the charts
	 * @param fullRefresh
	 *            whether the page is rebuilt; else the charts are updated in place where they can be
	 */
	void setChartDescription(HTML5ChartDescriptionContainer chartDescription, boolean fullRefresh);

	/**
	 * Shows the error instead of the charts.
	 */
	void setError(String error);

	JComponent getComponent();

	/**
	 * Releases the component and what it holds; it shows nothing afterwards.
	 */
	void disposeGUI();

	/**
	 * @param handler
	 *            gets the clicks on chart points, null for none
	 */
	void setChartEventCallbackHandler(ChartEventCallbackHandler handler);

}
