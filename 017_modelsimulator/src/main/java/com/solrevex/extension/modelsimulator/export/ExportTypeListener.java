package com.solrevex.extension.modelsimulator.export;

import java.awt.event.MouseEvent;

/**
 * Listener called when a {@link ExportTypePanel} is selected. It should pass back the {@link ExportTypePanel.ExportTypes}
 * so that the order of the single panels is preserved.
 *
 */
public interface ExportTypeListener {
	/**
	 * Called on mouse release over a panel. The type tells the receiver which panel was chosen.
	 */
	void handleTargetSelection(ExportTypePanel.ExportTypes type, MouseEvent e);
}
