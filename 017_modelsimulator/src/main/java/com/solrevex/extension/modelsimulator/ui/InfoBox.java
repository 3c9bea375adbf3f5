package com.solrevex.extension.modelsimulator.ui;

import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.tools.StylesheetProvider;
import com.solrevex.gui.tools.ExtendedHTMLEditorKit;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;

/**
 * Generic info box for small nuggets of information that are supposed to attract attention.
 * The box is rendered with a dashed border in the text color on the given background color.
 * A background should be provided that is visible but not too strong (since it may cover a lot of space).
 *
 */
public class InfoBox extends JEditorPane {

	private static final long serialVersionUID = 6741229292674653202L;

	public static final Color DEFAULT_TEXT_COLOR = ChartTools.TABLE_ALTERNATIVE1_COLOR;
	public static final Color DEFAULT_BACKGROUND_COLOR = ChartTools.TABLE_ALTERNATIVE1_COLOR_LIGHT;
	public static final Color DEFAULT_WARNING_TEXT_COLOR = ChartTools.WARNING_COLOR;
	public static final Color DEFAULT_WARNING_BACKGROUND_COLOR = ChartTools.WARNING_COLOR_LIGHT;

	private Color textColor;

	private Dimension preferredSize;

	/**
	 * Create a new info box using the default colors.
	 * @param text The Text to display in the InfoBox
	 */
	public InfoBox(String text) {
		this(text, DEFAULT_TEXT_COLOR, DEFAULT_BACKGROUND_COLOR);
	}

	/**
	 * Creates a new info box with the colors provided. The text will be prefixed with 'Information: '
	 * @param text
	 * @param textColor
	 * @param bgColor
	 */
	public InfoBox(String text, Color textColor, Color bgColor) {
		// The super constructor already calls the overridden setText before textColor is assigned.
		// setText therefore falls back to the default text color for this placeholder.
		super("text/html", "<html>-</html>");
		this.textColor = textColor;
		initGUI(text, bgColor);
	}

	private void initGUI(String text, Color bgColor) {
		// This editor kit replaces the default one so the extension's stylesheet applies.
		ExtendedHTMLEditorKit hed = new ExtendedHTMLEditorKit();
		hed.setStyleSheet(StylesheetProvider.updateStyleSheet(hed.getStyleSheet()));
		setEditorKit(hed);
		setContentType("text/html");
		setEditable(false);
		// Colors must be set before the text, because setText writes textColor into the markup.
		setColors(textColor, bgColor);
		setText(text);
	}

	/**
	 * Updates the colors of this box.
	 * @param textColor The new color for the text
	 * @param bgColor The new background color
	 */
	public void setColors(Color textColor, Color bgColor) {
		setBackground(bgColor);
		// Dashed border in the text color, with 5 pixels of padding inside it.
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createDashedBorder(textColor, 3, 3, 3, true), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		// Text that is already shown keeps its old color until setText is called again.
		this.textColor = textColor;
	}

	/**
	 * Disables component self sizing by overriding the preferred size to return the given dimension always.
	 * @param preferredSize
	 */
	@Override
	public void setSize(Dimension preferredSize) {
		// Only stores the size and does not resize. The size-getter overrides below then return
		// it.
		this.preferredSize = preferredSize;
	}

	@Override
	public Dimension getPreferredSize() {
		// When a size has been stored, preferred, minimum and maximum size all return it, which
		// pins the box's size in layouts.
		if (preferredSize != null) {
			return preferredSize;
		} else {
			return super.getPreferredSize();
		}
	}

	@Override
	public Dimension getMinimumSize() {
		if (preferredSize != null) {
			return preferredSize;
		} else {
			return super.getMinimumSize();
		}
	}

	@Override
	public Dimension getMaximumSize() {
		if (preferredSize != null) {
			return preferredSize;
		} else {
			return super.getMaximumSize();
		}
	}

	/**
	 * Sets the given text. The actual text is prefixed with 'Information: '.
	 */
	@Override
	public void setText(String text) {

		String fontColorHex = ChartTools.toHex(DEFAULT_TEXT_COLOR);
		// A null text color falls back to the default text color.
		if (textColor != null) {
			fontColorHex = ChartTools.toHex(textColor);
		}

		if (text == null) {
			// Null text clears the box without adding the prefix.
			super.setText("");
		} else {
			// The text is inserted into HTML as is, so any markup in it is rendered.
			super.setText("<html>" + "<span color=\"" + fontColorHex + "\"><b>Information:</b> " + text + "</span>"
					+ "</html>");
		}
	}

}
