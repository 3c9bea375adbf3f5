/*
 * Callback that receives a clicked deployment type and its mouse event.
 */
package com.solrevex.extension.mdm.gui.deployment.custom;

import java.awt.event.MouseEvent;

public interface DeploymentTypeListener {

	void handleSelection(DeploymentTypePanel.DeploymentTypes type, MouseEvent event);

}
