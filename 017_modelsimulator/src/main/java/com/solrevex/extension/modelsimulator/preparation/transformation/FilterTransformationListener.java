/*
 * Callback from the filter panel to its owning transformation.
 */
package com.solrevex.extension.modelsimulator.preparation.transformation;

public interface FilterTransformationListener {
	
	public void readyForFilterTransformation(boolean ready);
	
	public void performApply();

}
