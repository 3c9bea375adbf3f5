/*
 * Turns a selection in the results tree into the result that is shown and the actions that are
 * enabled. Each event first clears the openable, exportable and deployable flags and refreshes the
 * buttons. Only leaf nodes other than spacers are then handled: fixed names cover the overview,
 * the ROC comparison and the data-level results. Any other leaf is treated as a per-model result
 * addressed as "parent.leaf". Selecting a folder or a spacer reverts to the previous selection
 * when there is one.
 */
package com.solrevex.extension.modelsimulator.modelwizard.results;

import com.solrevex.extension.modelsimulator.modelwizard.ModelWizardPanel;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

public class ResultTreeSelectionListener implements TreeSelectionListener {

    private JTree menuTree;
    private WizardResultsPanel wizardResultsPanel;
    private ModelWizardPanel modelWizardPanel;

    ResultTreeSelectionListener(JTree menuTree, WizardResultsPanel wizardResultsPanel, ModelWizardPanel modelWizardPanel) {
        this.menuTree = menuTree;
        this.wizardResultsPanel = wizardResultsPanel;
        this.modelWizardPanel = modelWizardPanel;
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        // REMEMBER: reset all settings
        wizardResultsPanel.setOpenableProcessSelected(false);
        wizardResultsPanel.setExportableResultSelected(false);
        wizardResultsPanel.setDeployableModelSelected(false);
        modelWizardPanel.checkButtons();

        // node is null when nothing is selected
        Object nodeObject = menuTree.getLastSelectedPathComponent();
        // Nothing selected ends here, leaving every action disabled after the reset above.
        if (!(nodeObject instanceof DefaultMutableTreeNode)) {
            return;
        }
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodeObject;

        // Get entry that corresponds to the node
        Object treeEntryObject = node.getUserObject();
        if (!(treeEntryObject instanceof ResultTreeEntry)) {
            return;
        }
        ResultTreeEntry treeEntry = (ResultTreeEntry) treeEntryObject;
        String nodeName = treeEntry.getKey();

        // Print panel
        if (node.isLeaf() && !"SPACER_KEY".equals(nodeName)) {
            switch (nodeName) {
                case "Overview":
                case "ROC Comparison":
                    wizardResultsPanel.setOpenableProcessSelected(false);
                    // Overview is exportable and ROC Comparison is not; neither depends on a
                    // finished process.
                    wizardResultsPanel.setExportableResultSelected(nodeName.equals("Overview"));
                    modelWizardPanel.checkButtons();
                    wizardResultsPanel.showResult(nodeName);
                    break;
                case "Data":
                case "Statistics":
                case "Correlations":
                case "Weights by Correlation":
                case "Texts":
                    // Set results
                    if (wizardResultsPanel.isProcessFinished(nodeName)) {
                        wizardResultsPanel.setOpenableProcessSelected(true);
                        wizardResultsPanel.setExportableResultSelected(nodeName.equals("Data")
                                || nodeName.equals("Weights by Correlation"));
                    } else {
                        wizardResultsPanel.setOpenableProcessSelected(false);
                        wizardResultsPanel.setExportableResultSelected(false);
                    }
                    modelWizardPanel.checkButtons();

                    wizardResultsPanel.showResult(nodeName);
                    break;
                default:
                    // Get parent
                    Object parentNodeObject = node.getParent();
                    if (!(parentNodeObject instanceof DefaultMutableTreeNode)) {
                        return;
                    }
                    DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) parentNodeObject;

                    // Get entry that corresponds to the parent node
                    Object parentEntryObject = parentNode.getUserObject();
                    if (!(parentEntryObject instanceof ResultTreeEntry)) {
                        return;
                    }
                    ResultTreeEntry parentEntry = (ResultTreeEntry) parentEntryObject;
                    String parentName = parentEntry.getKey();

                    // Set results
                    wizardResultsPanel.showResult(parentName + "." + nodeName);

                    // Check if process is already finished
                    if (wizardResultsPanel.isProcessFinished(parentName + "." + nodeName)) {
                        // A finished model result is openable and deployable, and exportable only
                        // for Predictions, Outlier Data, Clustered Data and Weights.
                        wizardResultsPanel.setOpenableProcessSelected(true);
                        wizardResultsPanel.setDeployableModelSelected(true);
                        wizardResultsPanel.setExportableResultSelected(nodeName.equals("Predictions")
                                || nodeName.equals("Outlier Data")
                                || nodeName.equals("Clustered Data")
                                || nodeName.equals("Weights"));
                    } else {
                        wizardResultsPanel.setOpenableProcessSelected(false);
                        wizardResultsPanel.setExportableResultSelected(false);
                        wizardResultsPanel.setDeployableModelSelected(false);
                    }
                    modelWizardPanel.checkButtons();

                    break;
            }
        } else {    // Dont allow selection of folder nodes
            // Restore the previous selection if there was one
            if (e.getSource() != null && e.getOldLeadSelectionPath() != null) {
                menuTree.getSelectionModel().clearSelection();
                menuTree.getSelectionModel().setSelectionPath(e.getOldLeadSelectionPath());
            }
        }
    }
}
