/*
 * Stand-in for the absent host program: stores the main window's process at its location. The
 * stand-in asks for no location: a process that has none is not stored.
 */
package com.solrevex.gui.actions;

import com.solrevex.Process;
import com.solrevex.gui.SolreVexGUI;
import com.solrevex.gui.tools.ProgressThread;
import com.solrevex.tools.LogService;

import java.io.IOException;
import java.util.logging.Level;

public final class SaveAction {

	private SaveAction() {}

	/** Stores the process at its location and tells the main window; false if it was not stored. */
	public static boolean save(Process process) {
		if (process.getProcessLocation() == null) {
			LogService.getRoot().warning("The process has no location to be stored at.");
			return false;
		}
		try {
			process.getProcessLocation().store(process, null);
		} catch (IOException e) {
			LogService.getRoot().log(Level.WARNING, "Cannot store the process at " + process.getProcessLocation(), e);
			return false;
		}
		if (SolreVexGUI.getMainFrame() != null) {
			SolreVexGUI.getMainFrame().fireProcessStored(process);
		}
		return true;
	}

	/** Stores the process in the background. */
	public static void saveAsync(Process process) {
		new ProgressThread("save") {

			@Override
			public void run() {
				save(process);
			}
		}.start();
	}
}
