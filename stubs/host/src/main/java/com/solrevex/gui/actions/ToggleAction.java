/*
 * Stand-in for the absent host program: a resource action that is switched on and off, e.g. by a
 * toggle button.
 */
package com.solrevex.gui.actions;

import com.solrevex.gui.tools.ResourceAction;

import java.awt.event.ActionEvent;

public abstract class ToggleAction extends ResourceAction {

	private static final long serialVersionUID = 1L;

	public ToggleAction(boolean smallIcon, String i18nKey, Object... i18nArgs) {
		super(smallIcon, i18nKey, i18nArgs);
		putValue(SELECTED_KEY, false);
	}

	public boolean isSelected() {
		return Boolean.TRUE.equals(getValue(SELECTED_KEY));
	}

	public void setSelected(boolean selected) {
		putValue(SELECTED_KEY, selected);
	}

	@Override
	public void loggedActionPerformed(ActionEvent e) {
		actionToggled(e);
	}

	/** Called after the state changed. */
	public abstract void actionToggled(ActionEvent e);
}
