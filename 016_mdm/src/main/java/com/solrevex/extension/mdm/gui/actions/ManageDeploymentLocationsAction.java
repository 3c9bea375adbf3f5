/*
 * Opens the dialog for managing deployment locations, giving it the overview panel passed in at
 * construction.
 */
package com.solrevex.extension.mdm.gui.actions;

import com.solrevex.extension.mdm.gui.locations.ManageLocationsDialog;
import com.solrevex.extension.mdm.gui.overview.OverviewContentPanel;
import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

/**
 * Action for managing the deployment Locations (add, delete, disconnect).
 *
 */
public class ManageDeploymentLocationsAction extends AbstractAction {

	private static final long serialVersionUID = 7122677276554084199L;

	/**
	 * Handed to each dialog this action opens.
	 */
	private OverviewContentPanel overviewContentPanel;

	public ManageDeploymentLocationsAction(OverviewContentPanel overviewContentPanel) {
		super("Manage");
		putValue(SHORT_DESCRIPTION, "Manage your existing deployment locations or add new ones.");
		this.overviewContentPanel = overviewContentPanel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The dialog is built and shown in a later event-queue task instead of inside this
		// handler, so actionPerformed returns before the dialog opens.
		SwingUtilities.invokeLater(() -> {
			ManageLocationsDialog dialog = new ManageLocationsDialog(PluginInitModelSimulator.getMainApplicationFrame(), overviewContentPanel);
			dialog.setVisible(true);
		});
	}
}
