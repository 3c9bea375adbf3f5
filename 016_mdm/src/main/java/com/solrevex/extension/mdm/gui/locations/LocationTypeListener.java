package com.solrevex.extension.mdm.gui.locations;

import java.awt.event.MouseEvent;

/**
 * Callback interface for the location types.
 */
public interface LocationTypeListener {
	/**
	 * Called on mouse release over a LocationTypePanel, with that panel's type and the raw event.
	 */
	void handleSelection(LocationTypePanel.LocationTypes locationType, MouseEvent e);
}
