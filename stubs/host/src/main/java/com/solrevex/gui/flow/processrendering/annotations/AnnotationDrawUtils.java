/*
 * Stand-in for the absent host program: lays out the text of process annotations.
 */
package com.solrevex.gui.flow.processrendering.annotations;

import java.awt.Font;

import javax.swing.JEditorPane;

import com.solrevex.gui.flow.processrendering.annotations.style.AnnotationStyle;

public final class AnnotationDrawUtils {

	public static final Font ANNOTATION_FONT = new Font("SansSerif", Font.PLAIN, 11);

	private AnnotationDrawUtils() {}

	/** The comment as HTML in the style's alignment. */
	public static String createStyledCommentString(String comment, AnnotationStyle style) {
		String text = comment.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
		return "<html><body><div style=\"text-align:" + style.getAnnotationAlignment().name().toLowerCase(java.util.Locale.ROOT)
				+ "\">" + text + "</div></body></html>";
	}

	/** The height the HTML takes when wrapped to the width in the font. */
	public static int getContentHeight(String html, int width, Font font) {
		JEditorPane pane = new JEditorPane("text/html", html);
		pane.setFont(font);
		pane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
		pane.setSize(width, Short.MAX_VALUE);
		return pane.getPreferredSize().height;
	}
}
