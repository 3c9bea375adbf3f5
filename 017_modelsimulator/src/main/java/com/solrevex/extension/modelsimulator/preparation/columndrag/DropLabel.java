/*
 * Contract for clickable labels in drop targets: register click listeners, expose the Swing
 * component, set a subtitle.
 */
package com.solrevex.extension.modelsimulator.preparation.columndrag;

import javax.swing.JComponent;

public interface DropLabel {

	public void addLabelClickListener(DropTargetLabelClickListener listener);

	public JComponent getDropLabelComponent();

	/**
	 * If null then do not render
	 */
	public void setSubtitle(String subtitle);
}
