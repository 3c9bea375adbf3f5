/*
 * Builds the three switch panels for a clustering task in its constructor, with the same layout as
 * the classification generator. The execution panel holds the execution location selector, the
 * general panel holds data preparation and a single correlation analysis, and the model panel
 * holds k-Means plus X-Means. Feature selection takes the place of feature engineering among the
 * data preparation switches. The date and text handling switches go into each model switch along
 * with the owner step, and the getters hand back the same panel instances every time.
 */
package com.solrevex.extension.modelsimulator.modelwizard.modelselection;

import com.solrevex.extension.modelsimulator.modelwizard.ModelWizardProcessModel;
import com.solrevex.extension.modelsimulator.ui.switches.SwitchPanel;

public class ClusteringSwitchPanelGenerator implements ModelSwitchPanelGenerator {
    private SwitchPanel clusteringExecutionPanel;
    private SwitchPanel clusteringGeneralPanel;
    private SwitchPanel clusteringPanel;

    ClusteringSwitchPanelGenerator(ModelSelectionStep owner){
        clusteringExecutionPanel = new SwitchPanel("Execution");
        clusteringGeneralPanel = new SwitchPanel();
        clusteringPanel = new SwitchPanel("Models");

        // Width is fixed before any switch is added; the other two panels keep their default
        // width.
        clusteringGeneralPanel.setWidth(510);

        ExecutionLocationSelector executionLocationSelector = new ExecutionLocationSelector(owner);
        clusteringExecutionPanel.addSwitch(executionLocationSelector);
        clusteringExecutionPanel.addVerticalFiller();

        clusteringGeneralPanel.addTitle("Data Preparation");

        clusteringGeneralPanel.addSwitch(new NominalRemovalSwitch());

        DateHandlingSwitch dateHandlingSwitch = new DateHandlingSwitch();
        // The three listeners share the general panel's info line, so the shown text follows the
        // last toggle and switching any of them off clears it.
        dateHandlingSwitch.addListener((s, selected) -> {
            if (selected)
                clusteringGeneralPanel.showInfoText("Adding additional columns will increase the modeling time.");
            else
                clusteringGeneralPanel.showInfoText(null);
        });
        clusteringGeneralPanel.addSwitch(dateHandlingSwitch);

        TextHandlingSwitch textHandlingSwitch = new TextHandlingSwitch();
        textHandlingSwitch.addListener((s, selected) -> {
            if (selected)
                clusteringGeneralPanel.showInfoText("Adding additional columns will increase the modeling time.");
            else
                clusteringGeneralPanel.showInfoText(null);
        });
        clusteringGeneralPanel.addSwitch(textHandlingSwitch);

        UnsupervisedFeatureSelectionSwitch featureSelectionSwitch = new UnsupervisedFeatureSelectionSwitch();
        featureSelectionSwitch.addListener((s, selected) -> {
            if (selected)
                clusteringGeneralPanel
                    .showInfoText(
                        "Automatic Feature Selection creates and validates hundreds of thousands models which will increases the modeling time.");
            else
                clusteringGeneralPanel.showInfoText(null);
        });
        clusteringGeneralPanel.addSwitch(featureSelectionSwitch);

        clusteringGeneralPanel.addTitle("Column Analysis");

        SimpleModelSwitch clusteringCorrelationSwitch = new SimpleModelSwitch(ModelWizardProcessModel.ModelType.CORRELATIONS, "Correlations between Columns", "clustering_correlations", Integer.MAX_VALUE, 100, dateHandlingSwitch, textHandlingSwitch, owner);
        clusteringGeneralPanel.addSwitch(clusteringCorrelationSwitch);

        // Closes the general panel after its only column analysis switch.
        clusteringGeneralPanel.addVerticalFiller();

        // k-Means passes false for the flag every classification settings switch sets to true, and
        // exposes one setting keyed segments.
        SettingsModelSwitch clusteringKMeansPanel = new SettingsModelSwitch(ModelWizardProcessModel.ModelType.CLUSTERING_K_MEANS, "k-Means Clustering", "clustering_kmeans", Integer.MAX_VALUE, Integer.MAX_VALUE, dateHandlingSwitch, textHandlingSwitch, owner, false, new ModelSetting("segments", "Number of Clusters", 2, 50, 2));
        clusteringPanel.addSwitch(clusteringKMeansPanel);
        // X-Means gets no type, name or numbers here; it receives only the data preparation
        // switches and the owner.
        XMeansModelSwitch clusteringXMeansPanel = new XMeansModelSwitch(dateHandlingSwitch, textHandlingSwitch, owner);
        clusteringPanel.addSwitch(clusteringXMeansPanel);
        clusteringPanel.addVerticalFiller();
    }

    /**
     * Returns the panel built in the constructor.
     */
    @Override
    public SwitchPanel getExecutionPanel() {
        return clusteringExecutionPanel;
    }

    @Override
    public SwitchPanel getGeneralPanel() {
        return clusteringGeneralPanel;
    }

    @Override
    public SwitchPanel getModelPanel() {
        return clusteringPanel;
    }
}
