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
}
