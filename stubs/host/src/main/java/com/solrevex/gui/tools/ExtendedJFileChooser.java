/*
 * Stand-in for the absent host program: a file chooser that starts in the given folder.
 */
package com.solrevex.gui.tools;

import java.io.File;

import javax.swing.JFileChooser;

public class ExtendedJFileChooser extends JFileChooser {

	private static final long serialVersionUID = 1L;

	public ExtendedJFileChooser(File directory) {
		super(directory);
	}

	/** The key names the chooser in the host's memory of last folders; the stand-in keeps none. */
	public ExtendedJFileChooser(String key, File directory) {
		super(directory);
	}

	/** Told whenever the selected file changes. */
	public void addChangeListener(javax.swing.event.ChangeListener listener) {
		addPropertyChangeListener(SELECTED_FILE_CHANGED_PROPERTY, event -> listener.stateChanged(new javax.swing.event.ChangeEvent(this)));
	}
}
