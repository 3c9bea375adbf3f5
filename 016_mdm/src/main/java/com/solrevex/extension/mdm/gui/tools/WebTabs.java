package com.solrevex.extension.mdm.gui.tools;

import java.awt.FlowLayout;

import javax.swing.Action;
import javax.swing.JPanel;

/**
 * Tab implementation using {@link WebTabButton}s.
 *
 */
public class WebTabs extends JPanel {

	private static final long serialVersionUID = 5800608704441174666L;

	private String activeKey = null;


	/**
	 * Constructs a new tab panel.
	 */
	public WebTabs() {
		initGUI();
	}

	private void initGUI() {
		// Tabs are centered with a 1 px horizontal gap and no vertical gap, so a thin strip of
		// panel background separates them.
		setLayout(new FlowLayout(FlowLayout.CENTER, 1, 0));
	}

	/**
	 * Adds a new tab with the given key and action.
	 *
	 * @param key
	 *            the key for the tab
	 * @param action
	 *            the action for the tab
	 */
	public void addTab(String key, Action action) {
		WebTabButton webTabButton = new WebTabButton(key, action, this);
		add(webTabButton);
		// Only the first added tab becomes selected automatically. Later tabs leave the selection
		// unchanged.
		if (activeKey == null) {
			activeKey = key;
		}
	}

	/**
	 * Sets the tab with the given key as selected.
	 *
	 * @param key
	 *            the key of the tab
	 */
	public void setSelected(String key) {
		activeKey = key;
		repaint();
	}

	boolean isSelected(String key) {
		// A null key throws NullPointerException. While no tab exists, activeKey is null and this
		// returns false.
		return key.equals(activeKey);
	}
}
