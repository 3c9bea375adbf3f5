/*
 * Stand-in for the absent host program: a dock key whose name, tip and icon come from the GUI
 * bundle (gui.dockkey.KEY.name / .tip / .icon).
 */
package com.solrevex.gui.tools;

import com.solrevex.tools.I18N;
import com.vlsolutions.swing.docking.DockKey;

public class ResourceDockKey extends DockKey {

	public ResourceDockKey(String resourceKey) {
		super(resourceKey, I18N.getGUIMessage("gui.dockkey." + resourceKey + ".name"),
				I18N.getMessageOrNull(I18N.getGUIBundle(), "gui.dockkey." + resourceKey + ".tip"),
				SwingTools.createIcon("16/" + I18N.getMessageOrNull(I18N.getGUIBundle(), "gui.dockkey." + resourceKey + ".icon")));
	}
}
