/*
 * Stand-in for the absent host program: the safe mode, which starts the program without its
 * plug-ins after a start that did not complete. The stand-in's start has no safe mode, so marking
 * a start complete has nothing to do.
 */
package com.solrevex.gui.safemode;

public class SafeMode {

	public void launchComplete() {
		// no safe mode in the stand-in's start
	}
}
