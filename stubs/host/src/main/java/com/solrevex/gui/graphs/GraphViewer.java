/*
 * Stand-in for the absent host program: the viewer of a graph (such as a tree), its graph in the
 * centre and controls around it.
 */
package com.solrevex.gui.graphs;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

public class GraphViewer extends JPanel {

	private static final long serialVersionUID = 1L;

	private double zoom = 1;

	public GraphViewer(Component graph) {
		super(new BorderLayout());
		add(graph, BorderLayout.CENTER);
	}

	/** Zooms in (factor above 1) or out. */
	public void zoom(double factor) {
		zoom *= factor;
		revalidate();
		repaint();
	}
}
