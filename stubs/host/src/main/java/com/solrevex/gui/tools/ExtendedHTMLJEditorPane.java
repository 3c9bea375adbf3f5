/*
 * Stand-in for the absent host program: a read-only HTML pane with its own editor kit.
 */
package com.solrevex.gui.tools;

import javax.swing.JEditorPane;

public class ExtendedHTMLJEditorPane extends JEditorPane {

	private static final long serialVersionUID = 1L;

	public ExtendedHTMLJEditorPane(String type, String text) {
		setEditorKit(new ExtendedHTMLEditorKit());
		setContentType(type);
		setText(text);
		setEditable(false);
	}
}
