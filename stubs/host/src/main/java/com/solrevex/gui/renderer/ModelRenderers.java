/*
 * Stand-in for the absent host program: the views of models and performance vectors. The model
 * learners are not rebuilt, so a tree is shown as the text of its model in a graph viewer (with a
 * panel for its controls), and other models as their text.
 */
package com.solrevex.gui.renderer;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import com.solrevex.gui.graphs.GraphViewer;
import com.solrevex.operator.IOContainer;
import com.solrevex.operator.ResultObject;
import com.solrevex.operator.performance.PerformanceVector;
import com.solrevex.report.Reportable;

public final class ModelRenderers {

	private ModelRenderers() {}

	/** A model as its text. */
	public static class Description extends AbstractRenderer {

		@Override
		public String getName() {
			return "Description";
		}

		@Override
		public Component getVisualizationComponent(Object renderable, IOContainer ioContainer) {
			JTextArea text = new JTextArea(((ResultObject) renderable).toResultString());
			text.setEditable(false);
			return new JScrollPane(text);
		}

		@Override
		public Reportable createReportable(Object renderable, IOContainer ioContainer, int desiredWidth, int desiredHeight) {
			return new DefaultReadable(((ResultObject) renderable).toResultString());
		}
	}

	/** A tree in a graph viewer: the graph in the centre, its controls below. */
	public static class Tree extends Description {

		@Override
		public String getName() {
			return "Tree";
		}

		@Override
		public Component getVisualizationComponent(Object renderable, IOContainer ioContainer) {
			GraphViewer viewer = new GraphViewer(new JLabel(((ResultObject) renderable).toResultString()));
			viewer.add(new JPanel(), BorderLayout.SOUTH);
			return viewer;
		}
	}

	/** The criteria of a performance vector: a header, and the list of criteria with their values. */
	public static class Performance extends AbstractRenderer {

		@Override
		public String getName() {
			return "Performance";
		}

		@Override
		public Component getVisualizationComponent(Object renderable, IOContainer ioContainer) {
			PerformanceVector performance = (PerformanceVector) renderable;
			String[] criteria = new String[performance.getSize()];
			for (int i = 0; i < criteria.length; i++) {
				criteria[i] = performance.getCriterion(i).toString();
			}
			JPanel panel = new JPanel(new BorderLayout());
			panel.add(new JLabel("Performance"), BorderLayout.NORTH);
			panel.add(new JScrollPane(new JList<>(criteria)), BorderLayout.CENTER);
			return panel;
		}

		@Override
		public Reportable createReportable(Object renderable, IOContainer ioContainer, int desiredWidth, int desiredHeight) {
			return new DefaultReadable(renderable.toString());
		}
	}
}
