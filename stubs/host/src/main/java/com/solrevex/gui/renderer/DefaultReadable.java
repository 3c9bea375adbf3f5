/*
 * Stand-in for the absent host program: a report of an object as plain text.
 */
package com.solrevex.gui.renderer;

import com.solrevex.report.Reportable;

public class DefaultReadable implements Reportable {

	private final String text;

	public DefaultReadable(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}
