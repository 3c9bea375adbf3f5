package com.solrevex.extension.dataeditor.gui.table.model;

import com.solrevex.tools.container.Pair;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

/**
 * Undo entry for deleted cell values: undo sets the old values back.
 */
public class UndoMassDeleteCellValues implements Undoable {
	/** old cell values, keyed by (row, model column) */
	private Map<Pair<Integer, Integer>, Object> mapOfOldValues;
	/** method to redo action */
	private Method redoMethod;
	/** ordered list of parameters for redo method */
	private List<Object> listOfRedoParams;
	/** reference to the model */
	private DataEditorTableModel model;

	public UndoMassDeleteCellValues(Map<Pair<Integer, Integer>, Object> mapOfOldValues, List<Object> listOfRedoParams, Method redoMethod, DataEditorTableModel model) {
		this.mapOfOldValues = mapOfOldValues;
		this.listOfRedoParams = listOfRedoParams;
		this.redoMethod = redoMethod;
		this.model = model;
	}

	@Override
	public void undo() {
		this.model.undoMassDeleteCellValues(this.mapOfOldValues);
	}

	@Override
	public void redo() throws Exception {
		this.redoMethod.invoke(this.model, this.listOfRedoParams.get(0), false);
	}
}
