package com.solrevex.extension.dataeditor.gui.table.model;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Undo entry for the change of one cell: undo sets the old value back, redo sets the new one again.
 */
public class UndoDataChange implements Undoable {
	private int row;
	private int column;
	private Object oldValue;
	/** method to redo action */
	private Method redoMethod;
	/** ordered list of parameters for redo method */
	private List<Object> listOfRedoParams;
	/** reference to the model */
	private DataEditorTableModel model;

	public UndoDataChange(int row, int column, Object oldValue, List<Object> listOfRedoParams, Method redoMethod, DataEditorTableModel model) {
		this.row = row;
		this.column = column;
		this.oldValue = oldValue;
		this.listOfRedoParams = listOfRedoParams;
		this.redoMethod = redoMethod;
		this.model = model;
	}

	@Override
	public void undo() {
		this.model.setValueAt(this.oldValue, this.row, this.column, false, false);
	}

	@Override
	public void redo() throws Exception {
		// records the change on the undo stack again, without clearing the redo stack
		this.redoMethod.invoke(this.model, this.listOfRedoParams.get(0), this.row, this.column, true, false);
	}
}
