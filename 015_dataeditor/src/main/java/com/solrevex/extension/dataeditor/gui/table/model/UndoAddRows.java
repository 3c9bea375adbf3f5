package com.solrevex.extension.dataeditor.gui.table.model;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Undo entry for rows added as one block: undo removes the block again.
 */
public class UndoAddRows implements Undoable {
	private int number;
	private int rowIndex;
	/** method to redo action */
	private Method redoMethod;
	/** ordered list of parameters for redo method */
	private List<Object> listOfRedoParams;
	/** reference to the model */
	private DataEditorTableModel model;

	public UndoAddRows(int number, int rowIndex, List<Object> listOfRedoParams, Method redoMethod, DataEditorTableModel model) {
		this.number = number;
		this.rowIndex = rowIndex;
		this.listOfRedoParams = listOfRedoParams;
		this.redoMethod = redoMethod;
		this.model = model;
	}

	@Override
	public void undo() {
		this.model.undoAddRows(this.number, this.rowIndex);
	}

	@Override
	public void redo() throws Exception {
		this.redoMethod.invoke(this.model, this.listOfRedoParams.get(0), this.listOfRedoParams.get(1), false);
	}
}
