package com.solrevex.extension.modelsimulator.ui;

import com.solrevex.gui.tools.ResourceDockKey;

/**
 * Creates a DockKey that is unclosable
 *
 */
public class UnclosableDockKey extends ResourceDockKey {

	/**
	 * This will create a dockkey that can not be closed, moved to the outside or maximized.<br/>
	 * Auto-hide functionality is not available<br/>
	 *
	 * @param resourceKey the resource key of the dock key
	 */
	public UnclosableDockKey(String resourceKey) {
		super(resourceKey);
		// Each call turns off one dock control. Together they keep the view docked in place.
		setCloseEnabled(false);
		setFloatEnabled(false);
		setMaximizeEnabled(false);
		setAutoHideEnabled(false);
	}
}
