package com.solrevex.extension.modelsimulator.preparation.transformation.undo;

import com.solrevex.extension.modelsimulator.preparation.DataPathOperator;

import java.util.List;

/**
 * Interface for components that hold an {@link UndoManager}
 *
 *
 */
public interface UndoComponent {

/**
 * @return the used undo manager
 */
UndoManager getUndoManager();

/**
 * @return a list of all transformations made
 */
List<DataPathOperator> getAllTransformations();

/**
 * Lets the component perform the undo using the provide {@link UndoStep}
 * @param undoStep current undo step to perform undo for
 */
void performUndo(UndoStep undoStep);

}
