package com.solrevex.extension.modelsimulator.operator.meta;

import com.solrevex.example.ExampleSet;
import com.solrevex.operator.learner.PredictionModel;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;
import com.solrevex.operator.ports.metadata.MDTransformationRule;
import com.solrevex.operator.ports.metadata.MetaData;

/**
 * The rule to deliver the example set meta data for prescriptive analytics. The PredictionModel and training data must be
 * connected in order to be viable.
 *
 */
public class PrescriptiveAnalyticsOutputRule implements MDTransformationRule {

    private InputPort modelInput;
    private InputPort trainingDataInput;
    private OutputPort outputPort;

    /**
     * Constructor
     *
     * @param modelInput the model input
     * @param trainingDataInput the training data
     * @param outputPort the output
     */
    public PrescriptiveAnalyticsOutputRule(InputPort modelInput, InputPort trainingDataInput, OutputPort outputPort) {
        this.modelInput = modelInput;
        this.trainingDataInput = trainingDataInput;
        this.outputPort = outputPort;
    }

    /**
     * Transforms the meta data if needed
     */
    public void transformMD() {
        // Model and training data must each be connected with non-null metadata of the expected
        // class; short-circuiting keeps getObjectClass off null.
        if (modelInput.isConnected() && modelInput.getMetaData() != null && PredictionModel.class.isAssignableFrom(modelInput.getMetaData().getObjectClass())
            && trainingDataInput.isConnected() && trainingDataInput.getMetaData() != null && ExampleSet.class.isAssignableFrom(trainingDataInput.getMetaData().getObjectClass())) {

            // Plain ExampleSet metadata carries no attribute details, only the type.
            MetaData outputMD = new MetaData(ExampleSet.class);
            outputMD.addToHistory(outputPort);
            // Delivered after the port is recorded in the history.
            outputPort.deliverMD(outputMD);
        } else {
            // Null clears output metadata whenever either input check fails.
            outputPort.deliverMD(null);
        }
    }

    /**
     * The output port
     *
     * @return the output port
     */
    public OutputPort getOutputPort() {
        return this.outputPort;
    }
}
