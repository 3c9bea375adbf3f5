/*
 * Stand-in for the absent host program: an action whose name and icon come from the GUI bundle
 * (gui.action.KEY.label / .icon); its use is counted in the usage statistics.
 */
package com.solrevex.gui.tools;

import com.solrevex.tools.I18N;
import com.solrevex.tools.usagestats.ActionStatisticsCollector;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public abstract class ResourceAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final String key;

	public ResourceAction(String i18nKey, Object... i18nArgs) {
		this(true, i18nKey, i18nArgs);
	}

	public ResourceAction(boolean smallIcon, String i18nKey, Object... i18nArgs) {
		this.key = i18nKey;
		String label = I18N.getMessageOrNull(I18N.getGUIBundle(), "gui.action." + i18nKey + ".label", i18nArgs);
		putValue(NAME, label != null ? label : i18nKey);
		String icon = I18N.getMessageOrNull(I18N.getGUIBundle(), "gui.action." + i18nKey + ".icon");
		if (icon != null) {
			putValue(SMALL_ICON, SwingTools.createIcon((smallIcon ? "16/" : "24/") + icon));
		}
		putValue(SHORT_DESCRIPTION, I18N.getMessageOrNull(I18N.getGUIBundle(), "gui.action." + i18nKey + ".tip", i18nArgs));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		ActionStatisticsCollector.INSTANCE.log("action", key, null);
		loggedActionPerformed(e);
	}

	/** The action's work; older actions override actionPerformed instead. */
	public void loggedActionPerformed(ActionEvent e) {
		// nothing to do unless overridden
	}
}
