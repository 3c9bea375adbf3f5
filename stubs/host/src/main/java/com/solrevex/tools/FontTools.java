/*
 * Stand-in for the absent host program: fonts by name, style and size.
 */
package com.solrevex.tools;

import java.awt.Font;

public final class FontTools {

	private FontTools() {}

	public static Font getFont(String name, int style, int size) {
		return new Font(name, style, size);
	}
}
