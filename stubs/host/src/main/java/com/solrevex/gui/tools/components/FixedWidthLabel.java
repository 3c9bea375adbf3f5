/*
 * Stand-in for the absent host program: a label whose text wraps at a fixed width.
 */
package com.solrevex.gui.tools.components;

import javax.swing.JLabel;

public class FixedWidthLabel extends JLabel {

	private static final long serialVersionUID = 1L;

	private final String rawText;

	public FixedWidthLabel(int width, String text) {
		this.rawText = text;
		setWidth(width);
	}

	/** The text without its HTML tags. */
	public String getPlaintext() {
		return getText() == null ? "" : getText().replaceAll("<[^>]*>", "");
	}

	/** Wraps the text at the width in pixels. */
	public void setWidth(int width) {
		setText("<html><div style=\"width:" + Math.max(width, 1) + "px\">" + rawText + "</div></html>");
	}
}
