package com.solrevex.extension.modelsimulator.ui;

/**
 * Allows for a listener/observer pattern when using a clear field action. 
 *
 */
public interface ClearFieldListener {

	/**
	 * Called after the field has been emptied and focus requested.
	 */
	void clearField ();
}
