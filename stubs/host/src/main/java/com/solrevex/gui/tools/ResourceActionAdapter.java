/*
 * Stand-in for the absent host program: a resource action that is not counted in the usage
 * statistics.
 */
package com.solrevex.gui.tools;

import java.awt.event.ActionEvent;

public class ResourceActionAdapter extends ResourceAction {

	private static final long serialVersionUID = 1L;

	public ResourceActionAdapter(String i18nKey, Object... i18nArgs) {
		super(i18nKey, i18nArgs);
	}

	public ResourceActionAdapter(boolean smallIcon, String i18nKey, Object... i18nArgs) {
		super(smallIcon, i18nKey, i18nArgs);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		loggedActionPerformed(e);
	}

	@Override
	public void loggedActionPerformed(ActionEvent e) {
		// subclasses override actionPerformed
	}
}
