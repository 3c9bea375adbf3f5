package com.solrevex.extension.dataeditor.gui.table.model;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Undo entry for an added column: undo removes the column with its role.
 */
public class UndoAddColumn implements Undoable {
	/** index of the added column in the row lists (model column - 1) */
	private int undoIndex;
	/** method to redo action */
	private Method redoMethod;
	/** ordered list of parameters for redo method */
	private List<Object> listOfRedoParams;
	/** reference to the model */
	private DataEditorTableModel model;

	public UndoAddColumn(int undoIndex, List<Object> listOfRedoParams, Method redoMethod, DataEditorTableModel model) {
		this.undoIndex = undoIndex;
		this.listOfRedoParams = listOfRedoParams;
		this.redoMethod = redoMethod;
		this.model = model;
	}

	@Override
	public void undo() {
		this.model.undoAddColumn(this.undoIndex);
	}

	@Override
	public void redo() throws Exception {
		this.redoMethod.invoke(this.model, this.listOfRedoParams.get(0), this.listOfRedoParams.get(1), this.listOfRedoParams.get(2),
				this.listOfRedoParams.get(3), false);
	}
}
