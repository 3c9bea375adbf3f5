package com.solrevex.extension.modelsimulator.preparation.pivot;

/**
 * Listener used to add filters in the Pivot Viewer.
 *
 */
public interface PivotFilterListener {

	/**
	 * Receives one filter per call.
	 */
	void addFilter(PivotFilter pivotFilter);

}
