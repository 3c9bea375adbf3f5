package com.solrevex.extension.modelsimulator.preparation.columndrag;

import java.awt.Component;

/**
 * Both labels pass the event's component and the click position within it.
 */
public interface DropTargetLabelClickListener {

	/**
	 * Called when a drop label was clicked.
	 */
	public void dropLabelClicked(Component c, int x, int y);

}
