package com.solrevex.extension.remote.gui.versioning;

import com.solrevex.gui.tools.ResourceDockKey;
import com.vlsolutions.swing.docking.DockKey;
import com.vlsolutions.swing.docking.Dockable;
import com.vlsolutions.swing.docking.RelativeDockablePosition;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

/**
 * A Dockable that wraps the history panel so that it can be docked to SolreVex.
 */
public class VersioningHistoryDockable extends JPanel implements Dockable {

	/**
	 * Public so that other code can look up this dockable by the same key.
	 */
	public static final String VERSION_HISTORY_PANEL_DOCK_KEY = "versioned_repository_history";
	private final DockKey dockKey = new ResourceDockKey(VERSION_HISTORY_PANEL_DOCK_KEY);
	private VersioningHistoryPanel historyPanel;

	/**
	 * Creates a new dockable.
	 */
	public VersioningHistoryDockable() {
		// Placement hints: initially docked to the right of the process panel.
		dockKey.putProperty("next_to_dockable", "process_panel");
		dockKey.putProperty("default_dockable_location", RelativeDockablePosition.RIGHT);

		setLayout(new BorderLayout());
		historyPanel = new VersioningHistoryPanel(true);
		add(historyPanel, BorderLayout.CENTER);
	}

	@Override
	public Component getComponent() {
		// The dockable itself is the component that gets docked; the history panel sits in its
		// centre.
		return this;
	}

	@Override
	public DockKey getDockKey() {
		return dockKey;
	}

	/**
	 * Returns the history panel that is wrapped by this dockable.
	 *
	 * @return the history panel
	 */
	public VersioningHistoryPanel getHistoryPanel() {
		return historyPanel;
	}
}
