/*
 * Stand-in for the absent host program: a menu whose name comes from the GUI bundle
 * (gui.action.KEY.label).
 */
package com.solrevex.gui.tools;

import com.solrevex.tools.I18N;

import javax.swing.JMenu;

public class ResourceMenu extends JMenu {

	private static final long serialVersionUID = 1L;

	public ResourceMenu(String i18nKey) {
		super(I18N.getGUIMessage("gui.action." + i18nKey + ".label"));
		setName(i18nKey);
	}
}
