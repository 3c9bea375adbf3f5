package com.solrevex.extension.modelsimulator.operator.meta;

import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.operator.scoring.ModelSimulatorIOObject;
import com.solrevex.operator.learner.PredictionModel;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;
import com.solrevex.operator.ports.metadata.MDTransformationRule;
import com.solrevex.operator.ports.metadata.MetaData;

/**
 * The rule to deliver the meta data for the Model Simulator operator. The PredictionModel and training data must be
 * connected in order to be viable.
 *
 */
public class ModelSimulatorOutputRule implements MDTransformationRule {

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
    public ModelSimulatorOutputRule(InputPort modelInput, InputPort trainingDataInput, OutputPort outputPort) {
        this.modelInput = modelInput;
        this.trainingDataInput = trainingDataInput;
        this.outputPort = outputPort;
    }

    /**
     * Transforms the meta data if needed
     */
    public void transformMD() {
        // Model and training data must each be connected with non-null metadata of the expected
        // class; the && order prevents calling getObjectClass on null.
        if (modelInput.isConnected() && modelInput.getMetaData() != null && PredictionModel.class.isAssignableFrom(modelInput.getMetaData().getObjectClass())
            && trainingDataInput.isConnected() && trainingDataInput.getMetaData() != null && ExampleSet.class.isAssignableFrom(trainingDataInput.getMetaData().getObjectClass())) {

            // Output type is fixed as the simulator object, whatever model or data arrives.
            MetaData outputMD = new MetaData(ModelSimulatorIOObject.class);
            outputMD.addToHistory(outputPort);
            // Delivered only after the port is added to the history.
            outputPort.deliverMD(outputMD);
        } else {
            // Null removes earlier metadata if either input is missing, so downstream ports see no
            // stale type.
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
