/*
 * Stand-in for the absent host program: the panel a result is shown in, with a tab per renderer of
 * the object (or its text where it has none).
 */
package com.solrevex.gui.processeditor.results;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import com.solrevex.gui.renderer.Renderer;
import com.solrevex.gui.renderer.RendererService;
import com.solrevex.operator.IOContainer;
import com.solrevex.operator.IOObject;

public final class ResultDisplayTools {

	private ResultDisplayTools() {}

	/** The panel showing the result under the name; the container holds the results it came with, or is null. */
	public static JPanel createVisualizationComponent(IOObject resultObject, IOContainer resultContainer, String name) {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setName(name);
		List<Renderer> renderers = RendererService.getRenderers(resultObject);
		if (renderers.isEmpty()) {
			JTextArea text = new JTextArea(String.valueOf(resultObject));
			text.setEditable(false);
			panel.add(new JScrollPane(text), BorderLayout.CENTER);
		} else {
			JTabbedPane tabs = new JTabbedPane();
			for (Renderer renderer : renderers) {
				tabs.addTab(renderer.getName(), renderer.getVisualizationComponent(resultObject, resultContainer));
			}
			panel.add(tabs, BorderLayout.CENTER);
		}
		return panel;
	}
}
