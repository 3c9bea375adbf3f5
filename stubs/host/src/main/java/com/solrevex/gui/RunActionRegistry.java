/*
 * Stand-in for the absent host program: the entries that parts add to the menu of the run button;
 * the main window's Run menu shows them.
 */
package com.solrevex.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public enum RunActionRegistry {

	INSTANCE;

	private final List<MenuItemFactory> factories = new CopyOnWriteArrayList<>();

	public void register(MenuItemFactory factory) {
		factories.add(factory);
	}

	/** The entries of all registered factories, made anew. */
	public List<MenuItemFactory.MenuEntry> createMenuEntries() {
		List<MenuItemFactory.MenuEntry> entries = new ArrayList<>();
		for (MenuItemFactory factory : factories) {
			entries.addAll(factory.create());
		}
		return entries;
	}
}
