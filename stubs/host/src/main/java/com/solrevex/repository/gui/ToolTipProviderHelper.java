/*
 * Stand-in for the absent host program: the tooltip text of a repository entry.
 */
package com.solrevex.repository.gui;

import com.solrevex.repository.Entry;

public final class ToolTipProviderHelper {

	private ToolTipProviderHelper() {}

	/** The entry's name and description as HTML body text. */
	public static String getTip(Entry entry) {
		return "<b>" + entry.getName() + "</b><br/>" + entry.getDescription();
	}
}
