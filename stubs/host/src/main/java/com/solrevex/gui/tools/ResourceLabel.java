/*
 * Stand-in for the absent host program: a label whose text and icon come from the GUI bundle
 * (gui.label.KEY.label / .icon).
 */
package com.solrevex.gui.tools;

import com.solrevex.tools.I18N;

import javax.swing.JLabel;

public class ResourceLabel extends JLabel {

	private static final long serialVersionUID = 1L;

	public ResourceLabel(String i18nKey, Object... i18nArgs) {
		String text = I18N.getMessageOrNull(I18N.getGUIBundle(), "gui.label." + i18nKey + ".label", i18nArgs);
		setText(text != null ? text : I18N.getGUILabel(i18nKey, i18nArgs));
		String icon = I18N.getMessageOrNull(I18N.getGUIBundle(), "gui.label." + i18nKey + ".icon");
		if (icon != null) {
			setIcon(SwingTools.createIcon("16/" + icon));
		}
	}
}
