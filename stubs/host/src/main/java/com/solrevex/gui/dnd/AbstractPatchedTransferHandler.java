/*
 * Stand-in for the absent host program: a transfer handler that tells its drag listeners when a
 * drag starts and ends.
 */
package com.solrevex.gui.dnd;

import java.awt.datatransfer.Transferable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

public abstract class AbstractPatchedTransferHandler extends TransferHandler {

	private static final long serialVersionUID = 1L;

	private final transient List<DragListener> dragListeners = new CopyOnWriteArrayList<>();

	public void addDragListener(DragListener listener) {
		dragListeners.add(listener);
	}

	@Override
	protected void exportDone(JComponent source, Transferable data, int action) {
		super.exportDone(source, data, action);
		dragListeners.forEach(DragListener::dragEnded);
	}

	@Override
	protected Transferable createTransferable(JComponent component) {
		Transferable transferable = super.createTransferable(component);
		dragListeners.forEach(listener -> listener.dragStarted(transferable));
		return transferable;
	}
}
