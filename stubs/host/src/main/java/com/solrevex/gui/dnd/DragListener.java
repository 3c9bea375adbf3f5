/*
 * Stand-in for the absent host program: told when a drag of a transfer handler starts and ends.
 */
package com.solrevex.gui.dnd;

import java.awt.datatransfer.Transferable;

public interface DragListener {

	void dragStarted(Transferable transferable);

	void dragEnded();
}
