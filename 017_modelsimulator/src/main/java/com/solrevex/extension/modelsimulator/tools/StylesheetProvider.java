package com.solrevex.extension.modelsimulator.tools;

import javax.swing.JLabel;
import javax.swing.text.html.StyleSheet;

/**
 * Used to provide stylesheets to all labels and HTML panels.
 * 
 */
public class StylesheetProvider {

	
	/**
	 * Updates StyleSheet with default text and headers types.
	 * @param css StyleSheet to be altered.
	 * @return updated StyleSheet.
	 */
	public static StyleSheet updateStyleSheet(StyleSheet css) {
		// use same font as in label
		JLabel fontLabel = new JLabel();
		
		// set font and size to be the same as the one used by Java
		css.addRule("body {font-family: " + fontLabel.getFont().getFamily() + "; font-size: " + fontLabel.getFont().getSize() + "}");
		
		// set font for paragraphs (p tags) to be the same as the one used by Java
		css.addRule("p {font-family: " + fontLabel.getFont().getFamily() + "; font-size: " + fontLabel.getFont().getSize() + "; margin-top: 0px; padding-top: 0px; padding-bottom: 10px}");
		
		// set font for listings (li tags) to be the same as the one used by Java
		css.addRule("ul li {font-family: " + fontLabel.getFont().getFamily() + "; font-size: " + fontLabel.getFont().getSize() + "; list-style-type: disc; margin-top: 0px; padding-top: 0px; padding-bottom: 5px}");
		
		// set font for headings
		css.addRule("h1 {font-size:20pt; font-weight: bold; margin-bottom: 0px; margin-top: 4px; padding-bottom: 10px}");
		// Heading sizes are fixed in points, unlike the body, p and li rules above, which follow
		// the label font. Headings therefore do not scale with that font.
		css.addRule("h2 {font-size:16pt; font-weight: bold; margin-bottom: 0px; margin-top: 4px; padding-bottom: 10px}");
		css.addRule("h3 {font-size:14pt; font-weight: bold; margin-bottom: 0px; margin-top: 4px; padding-bottom: 10px}");
		css.addRule("h4 {font-size:13pt; font-weight: bold; margin-bottom: 0px; margin-top: 4px; padding-bottom: 10px}");
		// h5 uses the same 13pt as h4.
		css.addRule("h5 {font-size:13pt; font-weight: bold; margin-bottom: 0px; margin-top: 4px; padding-bottom: 10px}"); 
		
		// set URL styling
		css.addRule("a {text-decoration: underline}");
		// Rules are added to the passed sheet in place, and the same object is returned.
		return css;
	}

	/**
	 * These are the same rules as updateStyleSheet, except that p text takes NEUTRAL_COLOR_HEX and
	 * headings take NEUTRAL3_COLOR_HEX. List items and links keep the default color. Font family
	 * and size come from a fresh JLabel, so they follow the current label font.
	 */
	public static StyleSheet updateLighterStyleSheet(StyleSheet css) {
		// use same font as in label
		JLabel fontLabel = new JLabel();
		
		// set font and size to be the same as the one used by Java
		css.addRule("body {font-family: " + fontLabel.getFont().getFamily() + "; font-size: " + fontLabel.getFont().getSize() + "}");
		
		// set font for paragraphs (p tags) to be the same as the one used by Java
		css.addRule("p {font-family: " + fontLabel.getFont().getFamily() + "; "
				+ "font-size: " + fontLabel.getFont().getSize() + "; "
				+ "margin-top: 0px; padding-top: 0px; "
				+ "padding-bottom: 10px; "
				+ "color: " + ChartTools.NEUTRAL_COLOR_HEX + " }");
		
		// set font for listings (li tags) to be the same as the one used by Java
		css.addRule("ul li {font-family: " + fontLabel.getFont().getFamily() + "; "
				+ "font-size: " + fontLabel.getFont().getSize() + "; "
				+ "list-style-type: disc; margin-top: 0px; "
				+ "padding-top: 0px; "
				+ "padding-bottom: 5px}");
		
		// set font for headings
		css.addRule("h1 {font-size:20pt; "
				+ "font-weight: bold; "
				+ "margin-bottom: 0px; "
				+ "margin-top: 4px; "
				+ "padding-bottom: 10px; "
				+ "color: " + ChartTools.NEUTRAL3_COLOR_HEX + "}");
		css.addRule("h2 {font-size:16pt; "
				+ "font-weight: bold; "
				+ "margin-bottom: 0px; "
				+ "margin-top: 4px; "
				+ "padding-bottom: 10px; "
				+ "color: " + ChartTools.NEUTRAL3_COLOR_HEX + "}");
		css.addRule("h3 {font-size:14pt; "
				+ "font-weight: bold; "
				+ "margin-bottom: 0px; "
				+ "margin-top: 4px; "
				+ "padding-bottom: 10px; "
				+ "color: " + ChartTools.NEUTRAL3_COLOR_HEX + "}");
		css.addRule("h4 {font-size:13pt; "
				+ "font-weight: bold; "
				+ "margin-bottom: 0px; "
				+ "margin-top: 4px; "
				+ "padding-bottom: 10px; "
				+ "color: " + ChartTools.NEUTRAL3_COLOR_HEX + "}");
		css.addRule("h5 {font-size:13pt; "
				+ "font-weight: bold; "
				+ "margin-bottom: 0px; "
				+ "margin-top: 4px; "
				+ "padding-bottom: 10px; "
				+ "color: " + ChartTools.NEUTRAL3_COLOR_HEX + "}");
		
		// set URL styling
		css.addRule("a {text-decoration: underline}");
		// The passed sheet is changed in place, and the same object is returned.
		return css;
	}
}
