/*
 * Supplies the data editor viewer to the docking framework: the constructor puts this instance's
 * dock key in the main frame's root dock group, and getComponent builds the viewer on its first
 * call and returns that same viewer on every later call.
 */
package com.solrevex.gui.rc.dataeditor;

import com.solrevex.gui.MainFrame;
import com.solrevex.gui.tools.ResourceDockKey;
import com.vlsolutions.swing.docking.DockKey;
import com.vlsolutions.swing.docking.Dockable;

import java.awt.Component;

/**
 * Provides a component that can be docked in the docking realm.
 * 
 */
public class DataEditorViewerDockable implements Dockable {

	private final DockKey DOCK_KEY = new ResourceDockKey("enterprise_data_editor_viewer");

	private DataEditorViewer viewer;

	/**
	 * Holds the same resource key string that is passed to the ResourceDockKey above.
	 */
	public static final String DATA_EDITOR_VIEWER_DOCK_KEY = "enterprise_data_editor_viewer";

	public DataEditorViewerDockable() {
		DOCK_KEY.setDockGroup(MainFrame.DOCK_GROUP_ROOT);
	}

	@Override
	public Component getComponent() {
		if (viewer == null) {
			viewer = new DataEditorViewer();
		}
		return viewer;
	}

	@Override
	public DockKey getDockKey() {
		return DOCK_KEY;
	}
}
