package com.solrevex.extension.dataeditor.gui.table.model;

/**
 * One change of the data editor's table model that can be taken back and done again. The model
 * keeps these on its undo and redo stacks.
 */
public interface Undoable {

	/** Restores the model as it was before the change, without recording a new change. */
	public void undo();

	/** Repeats the change through the model method that made it; the model records it anew. */
	public void redo() throws Exception;
}
