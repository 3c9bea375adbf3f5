/*
 * Stand-in for the absent host program: zooms a graph viewer out.
 */
package com.solrevex.gui.graphs.actions;

import java.awt.event.ActionEvent;

import com.solrevex.gui.graphs.GraphViewer;
import com.solrevex.gui.tools.IconSize;
import com.solrevex.gui.tools.ResourceAction;

public class ZoomOutAction extends ResourceAction {

	private static final long serialVersionUID = 1L;

	private final GraphViewer graphViewer;

	public ZoomOutAction(GraphViewer graphViewer, IconSize size) {
		super(size == IconSize.SMALL, "zoom_out");
		this.graphViewer = graphViewer;
	}

	@Override
	public void loggedActionPerformed(ActionEvent e) {
		graphViewer.zoom(0.8);
	}
}
