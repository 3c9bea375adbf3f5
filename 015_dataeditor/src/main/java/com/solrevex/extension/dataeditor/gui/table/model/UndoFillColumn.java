package com.solrevex.extension.dataeditor.gui.table.model;

import com.solrevex.tools.container.Pair;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

/**
 * Undo entry for a column filled with generated values: undo writes the old cell texts back.
 */
public class UndoFillColumn implements Undoable {
	/** old cell texts, keyed by (row, index in the row list) */
	private Map<Pair<Integer, Integer>, String> mapOfOldValues;
	/** method to redo action */
	private Method redoMethod;
	/** ordered list of parameters for redo method */
	private List<Object> listOfRedoParams;
	/** reference to the model */
	private DataEditorTableModel model;

	public UndoFillColumn(Map<Pair<Integer, Integer>, String> mapOfOldValues, List<Object> listOfRedoParams, Method redoMethod, DataEditorTableModel model) {
		this.mapOfOldValues = mapOfOldValues;
		this.listOfRedoParams = listOfRedoParams;
		this.redoMethod = redoMethod;
		this.model = model;
	}

	@Override
	public void undo() {
		this.model.undoFillColumn(this.mapOfOldValues);
	}

	@Override
	public void redo() throws Exception {
		this.redoMethod.invoke(this.model, this.listOfRedoParams.get(0), this.listOfRedoParams.get(1), false);
	}
}
