/*
 * Builds, once at construction, the three switch panels shown when selecting models for a
 * classification task. The execution panel holds the execution location selector, the general
 * panel holds the data preparation and column analysis switches, and the model panel lists the
 * classification learners. The date and text handling switches created here are handed to every
 * model switch constructor, so those switches can consult the data preparation choices. The same
 * owner step goes to the selector and to all model switches. The getters return these same
 * instances each time, so callers share one set of components per generator.
 */
package com.solrevex.extension.modelsimulator.modelwizard.modelselection;

import com.solrevex.extension.modelsimulator.modelwizard.ModelWizardProcessModel;
import com.solrevex.extension.modelsimulator.ui.switches.SwitchPanel;

public class ClassificationSwitchPanelGenerator implements ModelSwitchPanelGenerator {
    /**
     * Created in the field initializer, which runs before the constructor body adds the selector
     * to it.
     */
    private SwitchPanel classificationExecutionPanel = new SwitchPanel("Execution");
    private SwitchPanel classificationGeneralPanel;
    private SwitchPanel classificationPanel;

    ClassificationSwitchPanelGenerator(ModelSelectionStep owner, boolean twoClass){
        classificationGeneralPanel = new SwitchPanel();
        classificationPanel = new SwitchPanel("Models");

        ExecutionLocationSelector executionLocationSelector = new ExecutionLocationSelector(owner);

        classificationExecutionPanel.addSwitch(executionLocationSelector);
        classificationExecutionPanel.addVerticalFiller();

        // Width is set on the general panel only; the execution and model panels keep their
        // default.
        classificationGeneralPanel.setWidth(510);
        classificationGeneralPanel.addTitle("Data Preparation");

        classificationGeneralPanel.addSwitch(new NominalRemovalSwitch());

        DateHandlingSwitch dateHandlingSwitch = new DateHandlingSwitch();
        // All three data preparation listeners write one shared info line on the general panel, so
        // the text shown reflects the most recent toggle: turning date handling on shows the
        // timing note, and turning any of them off sets it to null.
        dateHandlingSwitch.addListener((s, selected) -> {
            if (selected)
                classificationGeneralPanel.showInfoText("Adding additional columns will increase the modeling time.");
            else
                classificationGeneralPanel.showInfoText(null);
        });

        classificationGeneralPanel.addSwitch(dateHandlingSwitch);

        TextHandlingSwitch textHandlingSwitch = new TextHandlingSwitch();
        textHandlingSwitch.addListener((s, selected) -> {
            if (selected)
                classificationGeneralPanel.showInfoText("Adding additional columns will increase the modeling time.");
            else
                classificationGeneralPanel.showInfoText(null);
        });

        classificationGeneralPanel.addSwitch(textHandlingSwitch);

        FeatureEngineeringSwitch featureEngineeringSwitch = new FeatureEngineeringSwitch();
        featureEngineeringSwitch.addListener((s, selected) -> {
            if (selected) classificationGeneralPanel
                .showInfoText(
                    "Automatic Feature Engineering creates and validates hundreds of thousands models which will increases the modeling time.");
            else
                classificationGeneralPanel.showInfoText(null);
        });
        classificationGeneralPanel.addSwitch(featureEngineeringSwitch);

        classificationGeneralPanel.addTitle("Column Analysis");

        // Column analysis switches also take the date and text switches and the owner; the two
        // numeric arguments differ per switch and are passed on unchanged.
        SimpleModelSwitch classificationCorrelationSwitch = new SimpleModelSwitch(ModelWizardProcessModel.ModelType.CORRELATIONS, "Correlations between Columns", "classification_correlations", Integer.MAX_VALUE, 100, dateHandlingSwitch, textHandlingSwitch, owner);
        classificationGeneralPanel.addSwitch(classificationCorrelationSwitch);
        SimpleModelSwitch classificationWeightsSwitch = new SimpleModelSwitch(ModelWizardProcessModel.ModelType.WEIGHTS, "Importance of Columns", "classification_weights", Integer.MAX_VALUE, 1500, dateHandlingSwitch, textHandlingSwitch, owner);
        classificationGeneralPanel.addSwitch(classificationWeightsSwitch);
        SimpleModelSwitch explainPredictionsSwitch = new SimpleModelSwitch(ModelWizardProcessModel.ModelType.EXPLAIN_PREDICTIONS, "Explain Predictions", "explain_predictions", 20000, 500, dateHandlingSwitch, textHandlingSwitch, owner);
        classificationGeneralPanel.addSwitch(explainPredictionsSwitch);

        // Ends the general panel after its last switch; the model switches below go to the model
        // panel instead.
        classificationGeneralPanel.addVerticalFiller();

        SimpleModelSwitch classificationNaiveBayesSwitch = new SimpleModelSwitch(ModelWizardProcessModel.ModelType.CLASSIFICATION_NB, "Naive Bayes", "classification_nb", Integer.MAX_VALUE, Integer.MAX_VALUE, dateHandlingSwitch, textHandlingSwitch, owner);
        classificationPanel.addSwitch(classificationNaiveBayesSwitch);

        // GLM uses its own switch type, which takes only the type, key, data preparation switches
        // and owner, with no display name or numeric arguments here.
        GLMModelSwitch classificationGLMSwitch = new GLMModelSwitch(ModelWizardProcessModel.ModelType.CLASSIFICATION_GLM, "classification_glm", dateHandlingSwitch, textHandlingSwitch, owner);
        classificationPanel.addSwitch(classificationGLMSwitch);

        SimpleModelSwitch classificationLRSwitch = new SimpleModelSwitch(ModelWizardProcessModel.ModelType.CLASSIFICATION_LR, "Logistic Regression", "classification_lr", 100000, 500, dateHandlingSwitch, textHandlingSwitch, owner);
        classificationPanel.addSwitch(classificationLRSwitch);
        // Settings switches take the same leading arguments as simple ones plus a flag, true for
        // every classification learner, and any number of ModelSetting entries; Fast Large Margin
        // and SVM pass none.
        SettingsModelSwitch classificationFLMPanel = new SettingsModelSwitch(ModelWizardProcessModel.ModelType.CLASSIFICATION_FLM, "Fast Large Margin", "classification_flm", 200000, 10000, dateHandlingSwitch, textHandlingSwitch, owner, true);
        classificationPanel.addSwitch(classificationFLMPanel);

        SimpleModelSwitch classificationDLSwitch = new SimpleModelSwitch(ModelWizardProcessModel.ModelType.CLASSIFICATION_DL, "Deep Learning", "classification_dl", 50000, 500, dateHandlingSwitch, textHandlingSwitch, owner);
        classificationPanel.addSwitch(classificationDLSwitch);
        // Decision Tree exposes one setting, Random Forest two and Gradient Boosted Trees three,
        // keyed by max_depth, no_trees and learning_rate.
        SettingsModelSwitch classificationDecisionTreePanel = new SettingsModelSwitch(ModelWizardProcessModel.ModelType.CLASSIFICATION_DT, "Decision Tree", "classification_dt", 100000, 5000, dateHandlingSwitch, textHandlingSwitch, owner, true, new ModelSetting("max_depth", "Maximal Depth", 1, 100, 20));
        classificationPanel.addSwitch(classificationDecisionTreePanel);
        SettingsModelSwitch classificationRandomForestPanel = new SettingsModelSwitch(ModelWizardProcessModel.ModelType.CLASSIFICATION_RF, "Random Forest", "classification_rf", 25000, 2500, dateHandlingSwitch, textHandlingSwitch, owner, true, new ModelSetting("no_trees", "Number of Trees", 2, 500, 20), new ModelSetting("max_depth", "Maximal Depth", 1, 100, 20));
        classificationPanel.addSwitch(classificationRandomForestPanel);
        // Learning rate bounds are written as double literals so its ModelSetting receives
        // fractional values, unlike the whole-number tree settings.
        SettingsModelSwitch classificationGBTPanel = new SettingsModelSwitch(ModelWizardProcessModel.ModelType.CLASSIFICATION_GBT, "Gradient Boosted Trees", "classification_gbt", 25000, 2500, dateHandlingSwitch, textHandlingSwitch, owner, true, new ModelSetting("no_trees", "Number of Trees", 2, 500, 20), new ModelSetting("max_depth", "Maximal Depth", 1, 100, 20), new ModelSetting("learning_rate", "Learning Rate", 0D, 1D, 0.01));
        classificationPanel.addSwitch(classificationGBTPanel);
        SettingsModelSwitch classificationSVMPanel = new SettingsModelSwitch(ModelWizardProcessModel.ModelType.CLASSIFICATION_SVM, "Support Vector Machine", "classification_svm", 5000, 7500, dateHandlingSwitch, textHandlingSwitch, owner, true);
        classificationPanel.addSwitch(classificationSVMPanel);

        classificationPanel.addVerticalFiller();
    }

    /**
     * Each getter returns the panel built in the constructor, never a new one.
     */
    @Override
    public SwitchPanel getExecutionPanel() {
        return classificationExecutionPanel;
    }

    @Override
    public SwitchPanel getGeneralPanel() {
        return classificationGeneralPanel;
    }

    @Override
    public SwitchPanel getModelPanel() {
        return classificationPanel;
    }



}
