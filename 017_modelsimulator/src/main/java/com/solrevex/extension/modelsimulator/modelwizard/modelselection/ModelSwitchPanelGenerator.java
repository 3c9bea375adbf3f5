package com.solrevex.extension.modelsimulator.modelwizard.modelselection;

import com.solrevex.extension.modelsimulator.ui.switches.SwitchPanel;

/**
 * Interface for generating the model panels.
 */
public interface ModelSwitchPanelGenerator {

    /**
     * Section titles available to implementing generators; this interface does not use them
     * itself.
     */
    String EXECUTION_TITLE = "Execution";
    String DATA_PREP_TITLE = "Data Preparation";
    String GENERAL_TITLE = "Column Analysis";
    String MODELS_TITLE = "Models";

    /**
     * @return the generated switch panel
     */
    SwitchPanel getExecutionPanel();

    /**
     * @return the generated switch panel
     */
    SwitchPanel getGeneralPanel();

    /**
     * @return the generated switch panel
     */
    SwitchPanel getModelPanel();
}
