/*
 * Stand-in for the absent host program: the menu that lists the views of the main window; views
 * whose keys start with a registered prefix are not listed.
 */
package com.solrevex.gui;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DockableMenu {

	private static final List<String> HIDDEN_PREFIXES = new CopyOnWriteArrayList<>();

	private DockableMenu() {}

	public static void registerHideInDockableMenuPrefix(String prefix) {
		HIDDEN_PREFIXES.add(prefix);
	}
}
