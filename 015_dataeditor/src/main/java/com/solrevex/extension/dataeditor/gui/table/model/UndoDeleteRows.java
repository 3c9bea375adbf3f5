package com.solrevex.extension.dataeditor.gui.table.model;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Undo entry for deleted rows: undo puts each row back at its index.
 */
public class UndoDeleteRows implements Undoable {
	/** the deleted rows, from the greatest index to the smallest */
	private List<List<String>> undoDataList;
	private List<Integer> undoIndexList;
	/** method to redo action */
	private Method redoMethod;
	/** ordered list of parameters for redo method */
	private List<Object> listOfRedoParams;
	/** reference to the model */
	private DataEditorTableModel model;

	public UndoDeleteRows(List<List<String>> undoDataList, List<Integer> undoIndexList, List<Object> listOfRedoParams, Method redoMethod, DataEditorTableModel model) {
		this.undoDataList = undoDataList;
		this.undoIndexList = undoIndexList;
		this.listOfRedoParams = listOfRedoParams;
		this.redoMethod = redoMethod;
		this.model = model;
	}

	@Override
	public void undo() {
		this.model.undoDeleteRows(this.undoDataList, this.undoIndexList);
	}

	@Override
	public void redo() throws Exception {
		this.redoMethod.invoke(this.model, this.listOfRedoParams.get(0), false);
	}
}
