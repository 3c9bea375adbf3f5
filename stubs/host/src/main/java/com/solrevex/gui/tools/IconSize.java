/*
 * Stand-in for the absent host program: the icon sizes of actions.
 */
package com.solrevex.gui.tools;

public enum IconSize {

	SMALL(16), MIDDLE(24), LARGE(48);

	private final int size;

	IconSize(int size) {
		this.size = size;
	}

	public int getSize() {
		return size;
	}
}
