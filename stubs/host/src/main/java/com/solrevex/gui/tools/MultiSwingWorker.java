/*
 * Stand-in for the absent host program: a swing worker of which many may run at once.
 */
package com.solrevex.gui.tools;

import javax.swing.SwingWorker;

public abstract class MultiSwingWorker<T, V> extends SwingWorker<T, V> {

	@Override
	protected void done() {
		// nothing by default
	}

	/** Runs the work in the background; done() follows on the event thread. */
	public void start() {
		execute();
	}
}
