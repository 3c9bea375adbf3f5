/*
 * Shows the data editor viewer in the docking framework under a resource-based dock key, which is
 * put in the main frame's root dock group when this object is built.
 */
package com.solrevex.extension.dataeditor.gui;

import com.solrevex.gui.MainFrame;
import com.solrevex.gui.tools.ResourceDockKey;
import com.vlsolutions.swing.docking.DockKey;
import com.vlsolutions.swing.docking.Dockable;

import java.awt.Component;

public class DataEditorViewerDockable implements Dockable {

	private final DockKey DOCK_KEY = new ResourceDockKey(DATA_EDITOR_VIEWER_DOCK_KEY);


	private DataEditorViewer viewer;

	public static final String DATA_EDITOR_VIEWER_DOCK_KEY = "enterprise_data_editor_viewer";

	public DataEditorViewerDockable() {
		DOCK_KEY.setDockGroup(MainFrame.DOCK_GROUP_ROOT);
	}

	@Override
	public Component getComponent() {
		// The viewer is created on the first request, and every later call returns that same
		// instance.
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
