/*
 * Stand-in for the absent host program: the view of the main window that shows the process (dock
 * key "process_panel"). Parts may add their components below the process renderer.
 */
package com.solrevex.gui.flow;

import com.solrevex.gui.flow.processrendering.view.ProcessRendererView;
import com.solrevex.gui.tools.ResourceDockKey;
import com.vlsolutions.swing.docking.DockKey;
import com.vlsolutions.swing.docking.Dockable;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ProcessPanel extends JPanel implements Dockable {

	public static final String PROCESS_PANEL_DOCK_KEY = "process_panel";

	private static final long serialVersionUID = 1L;

	private final DockKey dockKey = new ResourceDockKey(PROCESS_PANEL_DOCK_KEY);
	private final ProcessRendererView processRenderer = new ProcessRendererView();

	public ProcessPanel() {
		super(new BorderLayout());
		add(new JScrollPane(processRenderer), BorderLayout.CENTER);
	}

	public ProcessRendererView getProcessRenderer() {
		return processRenderer;
	}

	@Override
	public DockKey getDockKey() {
		return dockKey;
	}

	@Override
	public Component getComponent() {
		return this;
	}
}
