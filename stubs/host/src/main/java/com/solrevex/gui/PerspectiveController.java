/*
 * Stand-in for the absent host program: switches the perspective of the main window. The stand-in
 * keeps one arrangement of its views; switching tells the perspective listeners.
 */
package com.solrevex.gui;

public class PerspectiveController {

	private final PerspectiveModel model = new PerspectiveModel();

	public PerspectiveModel getModel() {
		return model;
	}

	public void showPerspective(String perspectiveName) {
		model.notifyChangeListeners(perspectiveName);
	}
}
