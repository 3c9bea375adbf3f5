/*
 * Stand-in for the absent host program: zooms a graph viewer in.
 */
package com.solrevex.gui.graphs.actions;

import java.awt.event.ActionEvent;

import com.solrevex.gui.graphs.GraphViewer;
import com.solrevex.gui.tools.IconSize;
import com.solrevex.gui.tools.ResourceAction;

public class ZoomInAction extends ResourceAction {

	private static final long serialVersionUID = 1L;

	private final GraphViewer graphViewer;

	public ZoomInAction(GraphViewer graphViewer, IconSize size) {
		super(size == IconSize.SMALL, "zoom_in");
		this.graphViewer = graphViewer;
	}

	@Override
	public void loggedActionPerformed(ActionEvent e) {
		graphViewer.zoom(1.25);
	}
}
