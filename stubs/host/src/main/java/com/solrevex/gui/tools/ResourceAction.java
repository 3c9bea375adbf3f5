/*
 * Stand-in for the absent host program: an action whose name and icon come from the GUI bundle
 * (gui.action.KEY.label / .icon); its use is counted in the usage statistics.
 */
package com.solrevex.gui.tools;

import com.solrevex.tools.I18N;
import com.solrevex.tools.usagestats.ActionStatisticsCollector;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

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

	/**
	 * Notes when the host enables the action: the condition of the index must hold (1), must not
	 * hold (-1) or does not matter (0). The stand-in's window keeps every action enabled, so it
	 * keeps no conditions.
	 */
	public void setCondition(int index, int value) {
		// nothing to do
	}

	/** The host's global search finds the action; the stand-in has no global search. */
	public void addToGlobalSearch() {
		// nothing to do
	}

	/**
	 * Puts the action into the action map of each component, under the action key or else its
	 * resource key, and binds its accelerator, if it has one, in the input map of the condition.
	 * The two flags (disable when the focus leaves, start disabled) are not used by the stand-in.
	 */
	public void addToActionMap(int condition, boolean disableOnFocusLost, boolean initiallyDisabled, String actionKey,
			JComponent... components) {
		String mapKey = actionKey != null ? actionKey : key;
		for (JComponent component : components) {
			component.getActionMap().put(mapKey, this);
			if (getValue(ACCELERATOR_KEY) != null) {
				component.getInputMap(condition).put((KeyStroke) getValue(ACCELERATOR_KEY), mapKey);
			}
		}
	}

	/** The action's work; older actions override actionPerformed instead. */
	protected void loggedActionPerformed(ActionEvent e) {
		// nothing to do unless overridden
	}
}
