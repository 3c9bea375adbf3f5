/*
 * Stand-in for the absent host program: a tooltip whose text or component a provider gives for
 * what lies under the mouse.
 */
package com.solrevex.gui.tools.components;

import java.awt.Component;
import java.awt.Point;

public class ToolTipWindow {

	/** Gives the tip for what lies under a point of the owner. */
	public interface TipProvider {

		String getTip(Object id);

		Object getIdUnder(Point point);

		Component getCustomComponent(Object id);
	}

	private ToolTipWindow() {}
}
