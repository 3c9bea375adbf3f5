/*
 * Stand-in for the absent host program: told when the main window shows another perspective.
 */
package com.solrevex.gui;

public interface PerspectiveChangeListener {

	void perspectiveChangedTo(String perspectiveName);
}
