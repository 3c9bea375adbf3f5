/*
 * Builds a white panel that holds one ActionBar with a button for each deployment view. The nested
 * enum binds each view's title and info line from DeploymentPanel.Views to a Swing Action and a
 * bar segment. The constructor walks the enum values in declaration order, so the order of the
 * constants sets the order of the buttons. setCurrentAction then keeps a single highlighted button
 * by clearing every button before marking the chosen one.
 */
package com.solrevex.extension.mdm.gui.deployment;

import com.solrevex.extension.mdm.gui.deployment.actions.AlertsAction;
import com.solrevex.extension.mdm.gui.deployment.actions.DashboardAction;
import com.solrevex.extension.mdm.gui.deployment.actions.DriftsAction;
import com.solrevex.extension.mdm.gui.deployment.actions.IntegrationsAction;
import com.solrevex.extension.mdm.gui.deployment.actions.ModelsAction;
import com.solrevex.extension.mdm.gui.deployment.actions.PerformanceAction;
import com.solrevex.extension.mdm.gui.deployment.actions.ScoringAction;
import com.solrevex.extension.mdm.gui.deployment.actions.SimulatorAction;
import com.solrevex.extension.modelsimulator.ui.ActionBar;
import com.solrevex.extension.modelsimulator.ui.WebButton;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.Action;
import javax.swing.JPanel;

class DeploymentActionBar extends JPanel {

    private static final long serialVersionUID = -231446730166947327L;

    /**
     * Each constant uses its view's title as the key that the ActionBar stores the button under.
     * toString returns that key, so printing a constant gives the view title.
     */
    public enum DeploymentAction {

        /**
         * Each Action is created once, when the enum class is initialized, so every
         * DeploymentActionBar instance shares these same Action objects.
         */
        DASHBOARD(DeploymentPanel.Views.DASHBOARD.getTitle(), DeploymentPanel.Views.DASHBOARD.getInfoLine(),
            new DashboardAction(), ActionBar.Segment.LEFT),
        MODELS(DeploymentPanel.Views.MODELS.getTitle(), DeploymentPanel.Views.MODELS.getInfoLine(),
            new ModelsAction(), ActionBar.Segment.LEFT),
        PERFORMANCE(DeploymentPanel.Views.PERFORMANCE.getTitle(), DeploymentPanel.Views.PERFORMANCE.getInfoLine(),
            new PerformanceAction(), ActionBar.Segment.LEFT),
        DRIFTS(DeploymentPanel.Views.DRIFTS.getTitle(), DeploymentPanel.Views.DRIFTS.getInfoLine(),
            new DriftsAction(), ActionBar.Segment.LEFT),
        SIMULATOR(DeploymentPanel.Views.SIMULATOR.getTitle(), DeploymentPanel.Views.SIMULATOR.getInfoLine(),
            new SimulatorAction(), ActionBar.Segment.LEFT),
        SCORING(DeploymentPanel.Views.SCORING.getTitle(), DeploymentPanel.Views.SCORING.getInfoLine(),
            new ScoringAction(), ActionBar.Segment.LEFT),
        ALERTS(DeploymentPanel.Views.ALERTS.getTitle(), DeploymentPanel.Views.ALERTS.getInfoLine(),
            new AlertsAction(), ActionBar.Segment.LEFT),
        INTEGRATIONS(DeploymentPanel.Views.INTEGRATIONS.getTitle(), DeploymentPanel.Views.INTEGRATIONS.getInfoLine(),
            new IntegrationsAction(), ActionBar.Segment.LEFT);

        private String key;
        private String tooltip;
        private Action action;
        private ActionBar.Segment segment;

        DeploymentAction(String key, String tooltip, Action action, ActionBar.Segment segment) {
            this.key = key;
            this.tooltip = tooltip;
            this.action = action;
            this.segment = segment;
        }

        public String getKey() {
            return key;
        }

        public String getTooltip() {
            return tooltip;
        }

        public Action getAction() {
            return action;
        }

        public ActionBar.Segment getSegment() {
            return segment;
        }

        @Override
        public String toString() {
            return key;
        }

    }

    private ActionBar actionBar = new ActionBar(1000);

    DeploymentActionBar() {
        for (DeploymentAction deploymentAction : DeploymentAction.values()) {
            actionBar.addAction(deploymentAction.getKey(), deploymentAction.getAction(), false, deploymentAction.getSegment());
            // The button is looked up by the key it was just added under, and then gets the view's
            // info line as its tooltip.
            WebButton webButton = actionBar.getWebButton(deploymentAction.getKey());
            webButton.setToolTipText(deploymentAction.getTooltip());
            // Setting the SELECTED style on each button here is what lets setCurrentAction's
            // highlight flag change how the button looks.
            webButton.setHighlightStyle(WebButton.HighlightStyle.SELECTED);
        }

        setLayout(new BorderLayout());
        setBackground(Color.WHITE);
        add(actionBar, BorderLayout.NORTH);
    }

    /**
     * Callers receive the live bar rather than a copy, so any change they make shows in this
     * panel.
     */
    ActionBar getActionBar() {
        return actionBar;
    }

    /**
     * Every enum key is cleared first so the previous selection loses its highlight. For example,
     * calling this with the DRIFTS title turns all eight buttons off and then turns DRIFTS back
     * on.
     */
    void setCurrentAction(String key) {
        for (DeploymentAction deploymentAction : DeploymentAction.values()) {
            actionBar.setActionHighlighted(deploymentAction.getKey(), false);
        }
        actionBar.setActionHighlighted(key, true);
    }

}
