/*
 * Stand-in for the absent host program: the renderer that draws a process is not rebuilt; only its
 * layout constant is.
 */
package com.solrevex.gui.flow.processrendering.draw;

public final class ProcessDrawer {

	/** The room above the topmost operators of a subprocess. */
	public static final int GRID_Y_OFFSET = 30;

	private ProcessDrawer() {}
}
