/*
 * Builds the three switch panels for the outlier case of the model selection step: an execution
 * panel holding a location selector, a general panel with data preparation and column analysis
 * switches, and a models panel with two outlier switches. All panels are filled once in the
 * constructor, and the three getters return those same instances on every call. One date-handling
 * switch and one text-handling switch are created here and passed to every model switch, so all of
 * them share the same two instances. The same owner step goes to the location selector and to each
 * model switch.
 */
package com.solrevex.extension.modelsimulator.modelwizard.modelselection;

import com.solrevex.extension.modelsimulator.modelwizard.ModelWizardProcessModel;
import com.solrevex.extension.modelsimulator.ui.switches.SwitchPanel;

public class OutlierSwitchPanelGenerator implements ModelSwitchPanelGenerator {

    private SwitchPanel outliersExecutionPanel = new SwitchPanel("Execution");
    /**
     * Unlike the other two panels, this one gets no title of its own; its sections are headed
     * through addTitle calls in the constructor instead.
     */
    private SwitchPanel outlierGeneralPanel = new SwitchPanel();
    private SwitchPanel outlierPanel = new SwitchPanel("Models");

    OutlierSwitchPanelGenerator(ModelSelectionStep owner) {
        // Only the general panel gets a fixed width; the execution and models panels keep their
        // defaults.
        outlierGeneralPanel.setWidth(510);

        ExecutionLocationSelector executionLocationSelector = new ExecutionLocationSelector(owner);
        outliersExecutionPanel.addSwitch(executionLocationSelector);
        outliersExecutionPanel.addVerticalFiller();

        // general settings
        outlierGeneralPanel.addTitle("Data Preparation");
        outlierGeneralPanel.addSwitch(new NominalRemovalSwitch());


        DateHandlingSwitch dateHandlingSwitch = new DateHandlingSwitch();
        // Selecting shows the modeling-time note and deselecting clears it. The text switch below
        // writes to the same info area, so the last toggle wins: turning either switch off removes
        // the note even while the other one is still on.
        dateHandlingSwitch.addListener((switchComponent, selected) -> {
            if (selected) {
                outlierGeneralPanel.showInfoText("Adding additional columns will increase the modeling time.");
            } else {
                outlierGeneralPanel.showInfoText(null);
            }
        });
        outlierGeneralPanel.addSwitch(dateHandlingSwitch);

        TextHandlingSwitch textHandlingSwitch = new TextHandlingSwitch();
        textHandlingSwitch.addListener((switchComponent, selected) -> {
            if (selected) {
                outlierGeneralPanel.showInfoText("Adding additional columns will increase the modeling time.");
            } else {
                outlierGeneralPanel.showInfoText(null);
            }
        });
        outlierGeneralPanel.addSwitch(textHandlingSwitch);

        // Column Analysis
        outlierGeneralPanel.addTitle("Column Analysis");

        // Correlations
        SimpleModelSwitch outlierCorrelationSwitch = new SimpleModelSwitch(ModelWizardProcessModel.ModelType.CORRELATIONS,
                "Correlations between Columns", "outlier_correlations", Integer.MAX_VALUE, 100,
                dateHandlingSwitch, textHandlingSwitch, owner);
        // The correlation switch takes the date and text switches as arguments, so those two must
        // be created before it.
        outlierGeneralPanel.addSwitch(outlierCorrelationSwitch);

        outlierGeneralPanel.addVerticalFiller();

        //  models
        // Distance-based
        SettingsModelSwitch outlierDistancesPanel = new SettingsModelSwitch(ModelWizardProcessModel.ModelType.OUTLIERS_DISTANCE,
                "Distance-based Outlier Detection", "outlier_distance", Integer.MAX_VALUE, Integer.MAX_VALUE,
                dateHandlingSwitch, textHandlingSwitch, owner, false,
                new ModelSetting("percentage", "Percentage of Outliers", 1, 100, 1));
        // The distance-based switch carries one extra ModelSetting keyed "percentage", and its
        // boolean argument is false, unlike every settings switch in the regression panels.
        outlierPanel.addSwitch(outlierDistancesPanel);

        // Local Outlier Factors
        SimpleModelSwitch outlierLOFSwitch = new SimpleModelSwitch(ModelWizardProcessModel.ModelType.OUTLIERS_LOF,
                "Local Outlier Factors", "outlier_lof", 5000, 100, dateHandlingSwitch, textHandlingSwitch, owner);
        outlierPanel.addSwitch(outlierLOFSwitch);


        outlierPanel.addVerticalFiller();
    }


    @Override
    public SwitchPanel getExecutionPanel() {
        return outliersExecutionPanel;
    }

    @Override
    public SwitchPanel getGeneralPanel() {
        return outlierGeneralPanel;
    }

    @Override
    public SwitchPanel getModelPanel() {
        return outlierPanel;
    }
}
