package com.solrevex.extension.html5charts.gui.chart;

/**
 * Creates the components that show charts.
 */
public interface HTML5ChartGUIProvider {

	ChartGUI createGuiInstance();

	/**
	 * @param lightweightDisplay
	 *            whether the chart is drawn off screen, lighter on resources
	 */
	ChartGUI createGuiInstance(boolean lightweightDisplay);

}
