/*
 * Stand-in for the absent host program: the automatic copy of the open process, deleted when the
 * program ends. The stand-in keeps no copy.
 */
package com.solrevex.gui.autosave;

public class AutoSave {

	/** Keeps the copy when the program ends, so the next start offers it; the stand-in has none. */
	public void noDeleteOnExit() {
		// no copy in the stand-in
	}
}
