package com.solrevex.extension.modelsimulator.dataviewer;

import com.solrevex.extension.modelsimulator.tools.ChartTools;

import java.awt.Color;
import java.io.Serializable;

/**
 * Represents an annotation for a column which should be displayed at the top of the column. Can currently
 * have three different styles (normal, warning, and error)
 * 
 */
public class ColumnAnnotation implements Serializable {

	private static final long serialVersionUID = -7885498016346721290L;
	private String text;
	private Style style;

	public enum Style {
		/**
		 * The first colour is the background and the second is the font colour.
		 */
		NORMAL(ChartTools.TABLE_ALTERNATIVE1_COLOR_LIGHT, ChartTools.TABLE_ALTERNATIVE1_COLOR),
		WARNING(ChartTools.YELLOW_COLOR_LIGHT, ChartTools.YELLOW_COLOR),
		ERROR(ChartTools.NEGATIVE_COLOR_LIGHT, ChartTools.NEGATIVE_COLOR);

		private Color backgroundColor;
		private Color fontColor;

		private Style(Color backgroundColor, Color fontColor) {
			this.backgroundColor = backgroundColor;
			this.fontColor = fontColor;
		}

		@Override
		public String toString() {
			return name();
		}

	}

	/**
	 * Constructor
	 * 
	 * @param text
	 *            text to display
	 * @param style
	 *            style defining the background and font colors
	 */
	public ColumnAnnotation(String text, Style style) {
		this.text = text;
		// style must not be null: getFontColor, getBackgroundColor and toString all dereference
		// it.
		this.style = style;
	}

	public String getText() {
		return text;
	}

	Color getFontColor() {
		return style.fontColor;
	}

	Color getBackgroundColor() {
		return style.backgroundColor;
	}

	@Override
	public String toString() {
		// Example: text "Low quality" with style WARNING gives "Low quality (WARNING)".
		return text + " (" + style.toString() + ")";
	}

}
