/*
 * Stand-in for the absent host program: a part's entries for the context menu of the operators,
 * made anew for each context (see Actions.register).
 */
package com.solrevex.gui.actions;

import com.solrevex.gui.MenuItemFactory;
import com.solrevex.gui.tools.ResourceAction;

import java.util.List;

import javax.swing.JMenu;

@FunctionalInterface
public interface OperatorActionFactory {

	/** One entry: an action or a whole sub-menu. */
	class ResourceEntry extends MenuItemFactory.MenuEntry {

		public ResourceEntry(ResourceAction action) {
			super(action);
		}

		public ResourceEntry(JMenu menu) {
			super(menu);
		}
	}

	List<ResourceEntry> create(OperatorActionContext context);
}
