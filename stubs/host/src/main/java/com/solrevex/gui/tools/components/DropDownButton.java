/*
 * Stand-in for the absent host program: a button that opens a pop-up menu below itself.
 */
package com.solrevex.gui.tools.components;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPopupMenu;

public abstract class DropDownButton extends JButton {

	private static final long serialVersionUID = 1L;

	private boolean popupOnMainButton;

	public DropDownButton(Action action) {
		super(action);
		addActionListener(e -> {
			if (popupOnMainButton || getAction() == null) {
				getPopupMenu().show(this, 0, getHeight());
			}
		});
	}

	/** Clicking the button opens the pop-up menu instead of running an action. */
	public void setUsePopupActionOnMainButton() {
		popupOnMainButton = true;
	}

	/** The menu to show, made at each click. */
	protected abstract JPopupMenu getPopupMenu();
}
