package com.solrevex.extension.modelsimulator.preparation.transformation.undo;

import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;

import java.util.ArrayList;
import java.util.List;

/**
 * A helper class for providing undo functionality.
 *
 *
 */
public class UndoManager {

/** Maximum number of steps to undo */
private int size;
/** Save the steps */
private List<UndoStep> steps;

/**
 * Constructor with size of allowed undo steps
 * @param size maximum number of undo steps
 */
public UndoManager(int size) {
	// The capacity must be at least 1. With 0 the first addStep removes from an empty list and
	// throws. Steps are kept oldest first.
	this.size = size;
	this.steps = new ArrayList<>(size);
}

/**
 * Adds a new undo step using the given example set and statistics. If the maximum number of steps would be
 * exceeded, the first item will be removed.
 * @param exampleSet example set before modification
 * @param statistics statistics before modification
 */
public void addStep(ExampleSet exampleSet, PreparationStatistics statistics) {
	UndoStep undoStep = new UndoStep(exampleSet, statistics);
	// Once full, the oldest step is dropped, so only the most recent size transformations can be
	// undone.
	if (steps.size() >= size) {
		// remove the first after reaching the maximum
		steps.remove(0);
	}
	steps.add(undoStep);
}

/**
 * Clears all stored undo steps
 */
public void clear() {
	steps.clear();
}

/**
 * @return true if undo is possible, i.e. at least one step in the history
 */
public boolean isUndoPossible() {
	return steps.size() > 0;
}

/**
 * Removes and returns the {@link UndoStep} containing example set and preparation statistics to undo the
 * previously applied step.
 * @return step containing information to undo, or {@code null} if not available
 */
public UndoStep undo() {
	// An empty history gives null rather than an exception.
	if (steps.size() == 0) {
		return null;
	}
	return steps.remove(steps.size() - 1);
}

/**
 * Removes all steps from the given index on and returns the step at that index.
 * @param index index of the step to go back to
 * @return the step at the given index, or {@code null} if the index is out of range
 */
UndoStep goToStep(int index) {
	// An out-of-range index returns null and leaves the steps unchanged.
	if (index < 0 || index > (steps.size() - 1)) {
		return null;
	}
	UndoStep toReturn = null;
	// Pops from the end down to index. The last step popped is the one originally at index.
	// Example: 5 steps and index 2 pop steps 4, 3 and 2, return step 2 and leave 2 steps.
	while (steps.size() > index) {
		toReturn = undo();
	}
	return toReturn;
}

/**
 * Number of stored steps, never more than the capacity.
 */
int getUndoSize() {
	return steps.size();
}
}
