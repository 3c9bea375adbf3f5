/*
 * Stand-in for the absent host program: shows an IO object as a result view and in reports.
 */
package com.solrevex.gui.renderer;

import com.solrevex.operator.IOContainer;
import com.solrevex.report.Reportable;

import java.awt.Component;

public interface Renderer {

	/** The name of the view, such as "Visualizations". */
	String getName();

	Component getVisualizationComponent(Object renderable, IOContainer ioContainer);

	Reportable createReportable(Object renderable, IOContainer ioContainer, int desiredWidth, int desiredHeight);
}
