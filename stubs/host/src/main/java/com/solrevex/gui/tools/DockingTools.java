/*
 * Stand-in for the absent host program: opens the views registered with the main window's
 * docking desktop.
 */
package com.solrevex.gui.tools;

import com.solrevex.gui.SolreVexGUI;
import com.vlsolutions.swing.docking.Dockable;
import com.vlsolutions.swing.docking.DockableState;
import com.vlsolutions.swing.docking.DockingDesktop;
import com.vlsolutions.swing.docking.RelativeDockablePosition;

public final class DockingTools {

	private DockingTools() {}

	/** The state of the registered view, or null if there is none. */
	public static com.vlsolutions.swing.docking.DockableState getDockableState(String dockableKey) {
		DockingDesktop desktop = SolreVexGUI.getMainFrame().getDockingDesktop();
		Dockable dockable = desktop.getContext().getDockableByKey(dockableKey);
		return dockable == null ? null : desktop.getDockableState(dockable);
	}

	public static void openDockable(String dockableKey) {
		openDockable(dockableKey, null);
	}

	public static void openDockable(String dockableKey, String tabKey) {
		openDockable(dockableKey, tabKey, null);
	}

	/**
	 * Shows the registered view if it is closed: as a tab beside the view of tabKey when that one is
	 * shown, else at the position (or where the desktop puts it).
	 */
	public static void openDockable(String dockableKey, String tabKey, RelativeDockablePosition position) {
		DockingDesktop desktop = SolreVexGUI.getMainFrame().getDockingDesktop();
		Dockable dockable = desktop.getContext().getDockableByKey(dockableKey);
		if (dockable == null || !isClosed(desktop, dockable)) {
			return;
		}
		Dockable tab = tabKey == null ? null : desktop.getContext().getDockableByKey(tabKey);
		if (tab != null && !isClosed(desktop, tab)) {
			desktop.createTab(tab, dockable, 1);
		} else if (position != null) {
			desktop.addDockable(dockable, position);
		} else {
			desktop.addDockable(dockable);
		}
	}

	private static boolean isClosed(DockingDesktop desktop, Dockable dockable) {
		DockableState state = desktop.getDockableState(dockable);
		return state == null || state.isClosed();
	}
}
