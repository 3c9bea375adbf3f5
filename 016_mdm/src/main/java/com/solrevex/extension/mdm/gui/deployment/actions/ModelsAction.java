/*
 * Swing action labelled "Models" that switches the single shared deployment panel to its models
 * view.
 */
package com.solrevex.extension.mdm.gui.deployment.actions;

import com.solrevex.extension.mdm.UsageStatistics;
import com.solrevex.extension.mdm.gui.deployment.DeploymentPanel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Sets deployment main panel view to "Models"
 */
public class ModelsAction extends AbstractAction {

    private static final long serialVersionUID = 6278808576638725280L;

    public ModelsAction() {
        super("Models");
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        DeploymentPanel.getSingleton().changeView(DeploymentPanel.Views.MODELS);
        // Logged after the view change, so each trigger of the action counts as one opening of the
        // models view.
        UsageStatistics.logModelOpsAction(UsageStatistics.DEPLOYMENT_VIEW_OPEN, "models");
    }
}
