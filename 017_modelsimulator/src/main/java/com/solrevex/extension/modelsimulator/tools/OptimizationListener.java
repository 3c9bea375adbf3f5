package com.solrevex.extension.modelsimulator.tools;

/**
 * This is a listener to be implemented by classes that want to know when a process
 * optimization reached a new generation or started/stopped.
 * 
 */
public interface OptimizationListener {

	/**
	 * Called when a new generation is produced.
	 * 
	 * @param newGeneration
	 *            The number of this generation
	 */
	void nextGeneration(final int newGeneration);

	/**
	 * Called when an optimization run was started.
	 * 
	 * @param numberOfGenerations
	 *            The number of generations of this run
	 */
	void optimizationStarted(final int numberOfGenerations);
	
	/**
	 * Called when the optimization run is finished.
	 */
	void optimizationFinished();
}
