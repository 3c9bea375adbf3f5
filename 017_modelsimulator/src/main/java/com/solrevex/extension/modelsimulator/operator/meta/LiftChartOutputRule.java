package com.solrevex.extension.modelsimulator.operator.meta;

import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.operator.lift.LiftChartIOObject;
import com.solrevex.operator.learner.PredictionModel;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;
import com.solrevex.operator.ports.metadata.MDTransformationRule;
import com.solrevex.operator.ports.metadata.MetaData;

/**
 * Rule to deliver the meta data for the LiftChart operator
 *
 */
public class LiftChartOutputRule implements MDTransformationRule {

    private InputPort modelInput;
    private InputPort testDataInput;
    private OutputPort outputPort;

    /**
     * Constructor
     *
     * @param modelInput the model input
     * @param testDataInput the test data
     * @param outputPort the output
     */
    public LiftChartOutputRule(InputPort modelInput, InputPort testDataInput, OutputPort outputPort) {
        this.modelInput = modelInput;
        this.testDataInput = testDataInput;
        this.outputPort = outputPort;
    }

    /**
     * Transforms the meta data if needed
     */
    public void transformMD() {
        // Both ports need connection, non-null metadata and a matching class; short-circuiting
        // keeps getObjectClass off null metadata.
        if (modelInput.isConnected() && modelInput.getMetaData() != null && PredictionModel.class.isAssignableFrom(modelInput.getMetaData().getObjectClass())
            && testDataInput.isConnected() && testDataInput.getMetaData() != null && ExampleSet.class.isAssignableFrom(testDataInput.getMetaData().getObjectClass())) {

            // Output is always lift chart metadata, independent of the model or data details.
            MetaData outputMD = new MetaData(LiftChartIOObject.class);
            outputMD.addToHistory(outputPort);
            // History is added first so the delivered metadata already names this port.
            outputPort.deliverMD(outputMD);
        } else {
            // Null clears output metadata whenever either input fails a check.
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
