/*
 * Stand-in for the absent host program: the colours that mark attribute roles in tables.
 */
package com.solrevex.gui.tools;

import java.awt.Color;

import com.solrevex.example.Attributes;

public final class AttributeGuiTools {

	private AttributeGuiTools() {}

	/** A light colour for each special role; white for regular attributes. */
	public static Color getColorForAttributeRole(String role) {
		if (role == null || "regular".equals(role)) {
			return Color.WHITE;
		} else if (Attributes.LABEL_NAME.equals(role)) {
			return new Color(230, 245, 220);
		} else if (Attributes.ID_NAME.equals(role)) {
			return new Color(255, 245, 210);
		} else if (role.startsWith(Attributes.PREDICTION_NAME) || role.startsWith(Attributes.CONFIDENCE_NAME)) {
			return new Color(220, 235, 250);
		}
		return new Color(235, 235, 235);
	}
}
