package com.solrevex.extension.dataeditor.gui.table.model;

import com.solrevex.tools.container.Pair;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

/**
 * Undo entry for a bulk cell change. Undo writes the stored old values back through the model, and
 * redo replays the change by reflection. Nothing here touches the undo stack.
 */
public class UndoReplaceValues implements Undoable {
	/** map of old values, where keys are positions in {col, row} format */
	private Map<Pair<Integer,Integer>, Object> mapOfOldValues;
	/** method to redo action */
	private Method redoMethod;
	/** ordered list of parameters for redo method */
	private List<Object> listOfRedoParams;
	/** reference to the model */
	private DataEditorTableModel model;
	
	/**
	 * Sole constructor
	 * 
	 * @param mapOfOldValues map of old values, where keys are positions in {col, row} format
	 * @param listOfRedoParams ordered list of parameters for redo method
	 * @param redoMethod method to redo action
	 * @param model reference to the model
	 */
	public UndoReplaceValues (Map<Pair<Integer,Integer>, Object> mapOfOldValues, 
			List<Object> listOfRedoParams, Method redoMethod, DataEditorTableModel model) {
		
		// store values
		this.mapOfOldValues = mapOfOldValues;
		// Kept by reference. Redo reads only indices 0 to 4, so the list needs at least five
		// entries or redo throws.
		this.listOfRedoParams = listOfRedoParams;
		// Must be a model method that takes the five stored values plus a trailing boolean.
		this.redoMethod = redoMethod;
		this.model = model;
	}
	
	/**
	 * Implementation of the undo interface
	 */
	@Override
	public void undo() {
		// set the old cell values to model
		this.model.undoMassDeleteCellValues(this.mapOfOldValues);			
	}

	/**
	 * Implementation of the undo interface
	 */
	@Override
	public void redo() throws IllegalAccessException, InvocationTargetException {
		// execute the redo action
		this.redoMethod.invoke(this.model, 
			this.listOfRedoParams.get(0),
			this.listOfRedoParams.get(1),
			this.listOfRedoParams.get(2),
			this.listOfRedoParams.get(3),
			this.listOfRedoParams.get(4),
			// the last parameter is false to make sure
			// this action does not add a new action to the undo
			// stack as the redo only adds this object back to the stack
			false);		
	}
}
