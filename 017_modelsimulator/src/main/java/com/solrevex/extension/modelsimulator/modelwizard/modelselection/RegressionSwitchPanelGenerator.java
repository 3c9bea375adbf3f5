/*
 * Builds the execution, general and models switch panels for the regression case of the model
 * selection step. Construction follows the same pattern as the outlier variant, with a third data
 * preparation switch for feature engineering, two more column analysis switches and six regression
 * model switches. Every switch is created and placed in the constructor, so the panels are
 * complete once it returns, and each getter returns the same instance each time. The single
 * date-handling and text-handling switches are passed to every model switch, and each switch that
 * takes the owner step receives the same one.
 */
package com.solrevex.extension.modelsimulator.modelwizard.modelselection;

import com.solrevex.extension.modelsimulator.modelwizard.ModelWizardProcessModel;
import com.solrevex.extension.modelsimulator.ui.switches.SwitchPanel;

public class RegressionSwitchPanelGenerator implements ModelSwitchPanelGenerator {

    private SwitchPanel regressionExecutionPanel = new SwitchPanel("Execution");
    private SwitchPanel regressionGeneralPanel = new SwitchPanel();
    private SwitchPanel regressionPanel = new SwitchPanel("Models");

    RegressionSwitchPanelGenerator(ModelSelectionStep owner) {
        // Only the general panel gets a fixed width; the other two keep their defaults.
        regressionGeneralPanel.setWidth(510);

        ExecutionLocationSelector executionLocationSelector = new ExecutionLocationSelector(owner);
        regressionExecutionPanel.addSwitch(executionLocationSelector);
        regressionExecutionPanel.addVerticalFiller();

        // General settings
        regressionGeneralPanel.addTitle("Data Preparation");
        // No reference to this switch is kept, so it gets no listener and is not passed to any
        // model switch.
        regressionGeneralPanel.addSwitch(new NominalRemovalSwitch());

        DateHandlingSwitch dateHandlingSwitch = new DateHandlingSwitch();
        // Date, text and feature engineering switches all write to one info area on the general
        // panel, so whichever was toggled last decides the text shown.
        dateHandlingSwitch.addListener((switchComponent, selected) -> {
            if (selected) {
                regressionGeneralPanel.showInfoText("Adding additional columns will increase the modeling time.");
            } else {
                regressionGeneralPanel.showInfoText(null);
            }
        });
        regressionGeneralPanel.addSwitch(dateHandlingSwitch);

        TextHandlingSwitch textHandlingSwitch = new TextHandlingSwitch();
        textHandlingSwitch.addListener((switchComponent, selected) -> {
            if (selected) {
                regressionGeneralPanel.showInfoText("Adding additional columns will increase the modeling time.");
            } else {
                regressionGeneralPanel.showInfoText(null);
            }
        });
        regressionGeneralPanel.addSwitch(textHandlingSwitch);

        // Unlike the date and text switches, this switch is not passed to any model switch below.
        FeatureEngineeringSwitch featureEngineeringSwitch = new FeatureEngineeringSwitch();
        // Selecting replaces any date or text note with the longer feature engineering note;
        // deselecting clears the info area, even if the date or text switch is still on.
        featureEngineeringSwitch.addListener((switchComponent, selected) -> {
            if (selected) {
                regressionGeneralPanel.showInfoText("Automatic Feature Engineering creates and validates hundreds of thousands" +
                        " models which will increases the modeling time.");
            } else {
                regressionGeneralPanel.showInfoText(null);
            }
        });
        regressionGeneralPanel.addSwitch(featureEngineeringSwitch);

        // Column Analysis
        regressionGeneralPanel.addTitle("Column Analysis");

        // Correlations
        SimpleModelSwitch regressionCorrelationSwitch = new SimpleModelSwitch(ModelWizardProcessModel.ModelType.CORRELATIONS,
                "Correlations between Columns", "regression_correlations", Integer.MAX_VALUE, 100,
                dateHandlingSwitch, textHandlingSwitch, owner);
        // The correlation, importance and explain switches go on the general panel, not the models
        // panel, and appear under the "Column Analysis" title because they are added after it.
        regressionGeneralPanel.addSwitch(regressionCorrelationSwitch);

        // Weights
        SimpleModelSwitch regressionWeightsSwitch = new SimpleModelSwitch(ModelWizardProcessModel.ModelType.WEIGHTS,
                "Importance of Columns", "regression_weights", Integer.MAX_VALUE, 1500,
                dateHandlingSwitch, textHandlingSwitch, owner);
        regressionGeneralPanel.addSwitch(regressionWeightsSwitch);

        // Explain Predictions
        SimpleModelSwitch explainPredictionsSwitch = new SimpleModelSwitch(ModelWizardProcessModel.ModelType.EXPLAIN_PREDICTIONS,
                "Explain Predictions", "explain_predictions", 20000, 500, dateHandlingSwitch, textHandlingSwitch, owner);
        regressionGeneralPanel.addSwitch(explainPredictionsSwitch);

        // The filler closes the general panel; every switch added after this line goes to the
        // models panel.
        regressionGeneralPanel.addVerticalFiller();

        // Models
        // Generalized Linear Model
        GLMModelSwitch regressionGLMSwitch = new GLMModelSwitch(ModelWizardProcessModel.ModelType.REGRESSION_GLM,
                "regression_glm", dateHandlingSwitch, textHandlingSwitch,  owner);
        // The GLM switch is built without a display label or numeric arguments, unlike the other
        // model switches.
        regressionPanel.addSwitch(regressionGLMSwitch);

        // Deep Learning
        SimpleModelSwitch regressionDeepLearningSwitch = new SimpleModelSwitch(ModelWizardProcessModel.ModelType.REGRESSION_DL,
                "Deep Learning", "regression_dl", 50000, 500, dateHandlingSwitch, textHandlingSwitch, owner);
        regressionPanel.addSwitch(regressionDeepLearningSwitch);

        // Decision tree
        SettingsModelSwitch regressionDecisionTreePanel = new SettingsModelSwitch(ModelWizardProcessModel.ModelType.REGRESSION_DT,
                "Decision Tree", "regression_dt", 100000, 5000, dateHandlingSwitch, textHandlingSwitch, owner, true,
                new ModelSetting("max_depth", "Maximal Depth", 1, 100, 20));
        // All regression settings switches pass true for the boolean argument; the decision tree
        // adds one setting keyed "max_depth".
        regressionPanel.addSwitch(regressionDecisionTreePanel);

        // Random Forest
        SettingsModelSwitch regressionRandomForestPanel = new SettingsModelSwitch(ModelWizardProcessModel.ModelType.REGRESSION_RF,
                "Random Forest", "regression_rf", 25000, 2500, dateHandlingSwitch, textHandlingSwitch, owner, true,
                new ModelSetting("no_trees", "Number of Trees", 2, 500, 20),
                new ModelSetting("max_depth", "Maximal Depth", 1, 100, 20));
        // Random forest passes two settings, "no_trees" and then "max_depth", in that order.
        regressionPanel.addSwitch(regressionRandomForestPanel);

        // Gradient Boosted Tree
        SettingsModelSwitch regressionGBTPanel = new SettingsModelSwitch(ModelWizardProcessModel.ModelType.REGRESSION_GBT,
                "Gradient Boosted Trees", "regression_gbt", 25000, 2500, dateHandlingSwitch, textHandlingSwitch, owner, true,
                new ModelSetting("no_trees", "Number of Trees", 2, 500, 20),
                new ModelSetting("max_depth", "Maximal Depth", 1, 100, 20),
                new ModelSetting("learning_rate", "Learning Rate", 0.0, 1.0, 0.01));
        // The learning-rate setting is the only one given as double values (0.0, 1.0, 0.01); the
        // others use int values.
        regressionPanel.addSwitch(regressionGBTPanel);

        // Support Vector Machine
        SettingsModelSwitch regressionSVMPanel = new SettingsModelSwitch(ModelWizardProcessModel.ModelType.REGRESSION_SVM,
                "Support Vector Machine", "regression_svm", 5000, 7500, dateHandlingSwitch, textHandlingSwitch, owner, true);
        // The SVM switch passes no ModelSetting at all, unlike the other settings switches.
        regressionPanel.addSwitch(regressionSVMPanel);

        regressionPanel.addVerticalFiller();
    }


    @Override
    public SwitchPanel getExecutionPanel() {
        return regressionExecutionPanel;
    }

    @Override
    public SwitchPanel getGeneralPanel() {
        return regressionGeneralPanel;
    }

    @Override
    public SwitchPanel getModelPanel() {
        return regressionPanel;
    }

}
