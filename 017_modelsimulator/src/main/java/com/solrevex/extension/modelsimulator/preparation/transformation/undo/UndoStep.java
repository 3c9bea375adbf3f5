package com.solrevex.extension.modelsimulator.preparation.transformation.undo;

import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;

/**
 * This class is a small holder for the Example Set and the Preparation statistics needed to
 * do an undo.
 *
 *
 */
public class UndoStep {

/**
 * The state before a transformation, kept exactly as passed in, without copying. performUndo
 * restores from these references.
 */
private ExampleSet exampleSet;
private PreparationStatistics preparationStatistics;

/**
 * Constructor with given parameters
 *
 * @param exampleSet           example set prior to transformation
 * @param preparationStatistics statistics prior to transformation
 */
UndoStep(ExampleSet exampleSet, PreparationStatistics preparationStatistics) {
	this.exampleSet = exampleSet;
	this.preparationStatistics = preparationStatistics;
}

/**
 * @return the example set
 */
public ExampleSet getExampleSet() {
	return exampleSet;
}

/**
 * @return the statistic
 */
public PreparationStatistics getStatistics() {
	return preparationStatistics;
}
}
