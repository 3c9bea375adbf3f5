package com.solrevex.extension.modelsimulator.preparation.transformation;

/**
 * Listener that gets informed about transformations happening.
 * 
 *
 */
public interface TransformationListener {

	/**
	 * Called when a transformation was applied.
	 * 
	 * @param transformationName
	 */
	public void transformationDone(String transformationName);

}
