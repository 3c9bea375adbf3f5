/*
 * Stand-in for the absent host program: the perspectives of the main window (arrangements of its
 * views) and the one shown.
 */
package com.solrevex.gui;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PerspectiveModel {

	private final List<PerspectiveChangeListener> listeners = new CopyOnWriteArrayList<>();

	private final java.util.Map<String, Perspective> perspectives = new java.util.LinkedHashMap<>();

	/** Whether a new perspective may take the name: not empty and not taken. */
	public boolean isValidName(String name) {
		return name != null && !name.trim().isEmpty() && !perspectives.containsKey(name);
	}

	/** Adds a new perspective of that name. */
	public Perspective addPerspective(String name, boolean userDefined) {
		Perspective perspective = new Perspective(name, userDefined);
		perspectives.put(name, perspective);
		return perspective;
	}

	public void addPerspectiveChangeListener(PerspectiveChangeListener listener) {
		listeners.add(listener);
	}

	void notifyChangeListeners(String perspectiveName) {
		for (PerspectiveChangeListener listener : listeners) {
			listener.perspectiveChangedTo(perspectiveName);
		}
	}
}
