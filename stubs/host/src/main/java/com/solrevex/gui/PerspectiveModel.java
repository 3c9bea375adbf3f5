/*
 * Stand-in for the absent host program: the perspectives of the main window (arrangements of its
 * views) and the one shown.
 */
package com.solrevex.gui;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PerspectiveModel {

	private final List<PerspectiveChangeListener> listeners = new CopyOnWriteArrayList<>();

	public void addPerspectiveChangeListener(PerspectiveChangeListener listener) {
		listeners.add(listener);
	}

	void notifyChangeListeners(String perspectiveName) {
		for (PerspectiveChangeListener listener : listeners) {
			listener.perspectiveChangedTo(perspectiveName);
		}
	}
}
