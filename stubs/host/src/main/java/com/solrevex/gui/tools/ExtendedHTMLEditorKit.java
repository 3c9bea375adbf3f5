/*
 * Stand-in for the absent host program: an HTML editor kit whose style sheet is its own, so that
 * changes to it touch no other pane.
 */
package com.solrevex.gui.tools;

import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

public class ExtendedHTMLEditorKit extends HTMLEditorKit {

	private static final long serialVersionUID = 1L;

	private StyleSheet styleSheet;

	public ExtendedHTMLEditorKit() {
		styleSheet = new StyleSheet();
		styleSheet.addStyleSheet(super.getStyleSheet());
	}

	@Override
	public StyleSheet getStyleSheet() {
		return styleSheet;
	}

	@Override
	public void setStyleSheet(StyleSheet styleSheet) {
		this.styleSheet = styleSheet;
	}
}
