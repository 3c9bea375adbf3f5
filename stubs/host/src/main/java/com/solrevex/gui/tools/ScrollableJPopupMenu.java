/*
 * Stand-in for the absent host program: a popup menu whose items scroll when they are more than
 * fit its height.
 */
package com.solrevex.gui.tools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Arrays;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

/**
 * Puts items added through its add methods into an inner vertical panel inside a scroll pane, and
 * caps the preferred height at maxHeight so longer lists scroll.
 */
public class ScrollableJPopupMenu extends JPopupMenu {

	private static final long serialVersionUID = 1L;

	private final JPanel inner = new JPanel();
	private final JScrollPane scrollPane = new JScrollPane(inner);
	private final int maxHeight;
	private int customWidth = -1;

	public ScrollableJPopupMenu(int maxHeight) {
		this.maxHeight = maxHeight;
		inner.setLayout(new BoxLayout(inner, BoxLayout.Y_AXIS));
		setLayout(new BorderLayout());
		super.add(scrollPane, BorderLayout.CENTER);
	}

	@Override
	public Component add(Component component) {
		inner.add(component);
		return component;
	}

	@Override
	public JMenuItem add(JMenuItem item) {
		inner.add(item);
		return item;
	}

	public List<Component> getComponentsInsideScrollpane() {
		return Arrays.asList(inner.getComponents());
	}

	public void setCustomWidth(int width) {
		this.customWidth = width;
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension inside = inner.getPreferredSize();
		int width = customWidth > 0 ? customWidth : inside.width + 20;
		return new Dimension(width, Math.min(maxHeight, inside.height + 4));
	}
}
