/*
 * Stand-in for the absent host program: the state the process view draws, here whether an operator
 * source (such as a recommended operator) is hovered, so the view can hint where it would go.
 */
package com.solrevex.gui.flow.processrendering.model;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProcessRendererModel {

	private final List<Runnable> miscListeners = new CopyOnWriteArrayList<>();
	private volatile boolean operatorSourceHovered;

	public boolean isOperatorSourceHovered() {
		return operatorSourceHovered;
	}

	public void setOperatorSourceHovered(boolean operatorSourceHovered) {
		this.operatorSourceHovered = operatorSourceHovered;
	}

	/** Called by the view to be told of fireMiscChanged. */
	public void addMiscChangeListener(Runnable listener) {
		miscListeners.add(listener);
	}

	/** Tells the view that the model changed, so it draws again. */
	public void fireMiscChanged() {
		for (Runnable listener : miscListeners) {
			listener.run();
		}
	}
}
