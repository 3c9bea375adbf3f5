package com.solrevex.extension.dataeditor.gui.table.model;

import com.solrevex.example.Attribute;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Undo entry for deleted columns: undo puts each column back with its attribute, role and cells.
 */
public class UndoDeleteColumns implements Undoable {
	/** per deleted column, from the greatest index to the smallest: its cells, index, attribute and role */
	private List<List<String>> undoDataList;
	private List<Integer> undoIndexList;
	private List<Attribute> undoAttributeList;
	private List<String> undoSpecialNameList;
	/** method to redo action */
	private Method redoMethod;
	/** ordered list of parameters for redo method */
	private List<Object> listOfRedoParams;
	/** reference to the model */
	private DataEditorTableModel model;

	public UndoDeleteColumns(List<List<String>> undoDataList, List<Integer> undoIndexList, List<Attribute> undoAttributeList,
			List<String> undoSpecialNameList, List<Object> listOfRedoParams, Method redoMethod, DataEditorTableModel model) {
		this.undoDataList = undoDataList;
		this.undoIndexList = undoIndexList;
		this.undoAttributeList = undoAttributeList;
		this.undoSpecialNameList = undoSpecialNameList;
		this.listOfRedoParams = listOfRedoParams;
		this.redoMethod = redoMethod;
		this.model = model;
	}

	@Override
	public void undo() {
		this.model.undoDeleteColumns(this.undoDataList, this.undoIndexList, this.undoAttributeList, this.undoSpecialNameList);
	}

	@Override
	public void redo() throws Exception {
		this.redoMethod.invoke(this.model, this.listOfRedoParams.get(0), false);
	}
}
