/*
 * Stand-in for the absent host program: makes menu entries that a part adds to a menu of the main
 * window, e.g. to the run button's menu.
 */
package com.solrevex.gui;

import java.util.List;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

@FunctionalInterface
public interface MenuItemFactory {

	/** One entry: an action or a whole sub-menu. */
	class MenuEntry {

		private final Action action;
		private final JMenu menu;

		public MenuEntry(Action action) {
			this.action = action;
			this.menu = null;
		}

		public MenuEntry(JMenu menu) {
			this.action = null;
			this.menu = menu;
		}

		/** The sub-menu, or a new item of the action. */
		public JMenuItem getMenuItem() {
			return menu != null ? menu : new JMenuItem(action);
		}
	}

	List<MenuEntry> create();
}
