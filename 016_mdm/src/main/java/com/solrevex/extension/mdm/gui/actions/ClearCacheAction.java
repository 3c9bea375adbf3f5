/*
 * Empties every cache held by the logging singleton, then switches the main panel back to its
 * overview.
 */
package com.solrevex.extension.mdm.gui.actions;

import com.solrevex.extension.mdm.gui.MainPanel;
import com.solrevex.extension.mdm.logging.MDMLogging;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action to clear the dashboard and statistics cache.
 *
 */
public class ClearCacheAction extends AbstractAction {

	private static final long serialVersionUID = -2295328773921890685L;

	public ClearCacheAction() {
		super("Clear Cache");
		putValue(SHORT_DESCRIPTION, "Clears all caches for all statistics and dashboard. Next time "
				+ "you view them they will be recreated first.");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		MDMLogging.getInstance().getCache().clearAll();
		// This runs only after clearAll returns; if clearAll throws, the panel switch is skipped.
		MainPanel.getSingleton().showOverview();
	}
}
