package com.solrevex.extension.dataeditor.gui.table.model;

import com.solrevex.example.Attribute;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Undo entry for a changed attribute (name, value type, role): undo restores the old attribute, role and cells.
 */
public class UndoModifyAttribute implements Undoable {
	/** the old cell texts of the column, in row order */
	private List<String> undoDataList;
	private int undoIndex;
	private Attribute oldAttribute;
	private Attribute newAttribute;
	private String undoSpecialNameOld;
	private String undoSpecialNameNew;
	/** method to redo action */
	private Method redoMethod;
	/** ordered list of parameters for redo method */
	private List<Object> listOfRedoParams;
	/** reference to the model */
	private DataEditorTableModel model;

	public UndoModifyAttribute(List<String> undoDataList, int undoIndex, Attribute oldAttribute, Attribute newAttribute,
			String undoSpecialNameOld, String undoSpecialNameNew, List<Object> listOfRedoParams, Method redoMethod, DataEditorTableModel model) {
		this.undoDataList = undoDataList;
		this.undoIndex = undoIndex;
		this.oldAttribute = oldAttribute;
		this.newAttribute = newAttribute;
		this.undoSpecialNameOld = undoSpecialNameOld;
		this.undoSpecialNameNew = undoSpecialNameNew;
		this.listOfRedoParams = listOfRedoParams;
		this.redoMethod = redoMethod;
		this.model = model;
	}

	@Override
	public void undo() {
		this.model.undoModifyAttribute(this.undoDataList, this.undoIndex, this.oldAttribute, this.newAttribute, this.undoSpecialNameOld,
				this.undoSpecialNameNew);
	}

	@Override
	public void redo() throws Exception {
		this.redoMethod.invoke(this.model, this.listOfRedoParams.get(0), this.listOfRedoParams.get(1), this.listOfRedoParams.get(2), false);
	}
}
