package com.solrevex.extension.modelsimulator.operator.meta;

import com.solrevex.example.ExampleSet;
import com.solrevex.operator.IOObject;
import com.solrevex.operator.learner.PredictionModel;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;
import com.solrevex.operator.ports.metadata.MDTransformationRule;
import com.solrevex.operator.ports.metadata.MetaData;

/**
 * The rule to deliver the output meta data for explain predictions operators.
 * This will assign the output of this operator given the predictionModel meta data, statistics and test data to
 * the defined output object.
 *
 *
 */
public class ExplainPredictionsOutputRule implements MDTransformationRule {

    private InputPort modelInput;
    private InputPort statisticsInputPort;
    private InputPort testDataInput;
    private OutputPort outputPort;
    /**
     * Raw Class chosen by the caller, so one rule can serve several explain-predictions operators
     * with different result types.
     */
    private Class outputClass;

    /**
     * The constructor
     *
     * @param modelInput the PredictionModel input
     * @param statisticsInputPort the Statistics input
     * @param testDataInput the test data input
     * @param outputPort the output port
     * @param outputClass the class of the delivered output meta data
     */
    public ExplainPredictionsOutputRule(InputPort modelInput, InputPort statisticsInputPort, InputPort testDataInput, OutputPort outputPort, Class outputClass) {
        this.modelInput = modelInput;
        this.statisticsInputPort = statisticsInputPort;
        this.testDataInput = testDataInput;
        this.outputPort = outputPort;
        this.outputClass = outputClass;
    }

    /**
     *
     * Defines the output object given the input. The model, statistics and data must at least be connected
     * in order for the output meta data to be defined.
     */
    public void transformMD() {
        // All three ports must be connected with non-null metadata of the right class; the &&
        // chain short-circuits so getObjectClass never sees null metadata.
        if (modelInput.isConnected() && modelInput.getMetaData() != null && PredictionModel.class.isAssignableFrom(modelInput.getMetaData().getObjectClass())
            && statisticsInputPort.isConnected() && statisticsInputPort.getMetaData() != null && IOObject.class.isAssignableFrom(statisticsInputPort.getMetaData().getObjectClass())
            && testDataInput.isConnected() && testDataInput.getMetaData() != null && ExampleSet.class.isAssignableFrom(testDataInput.getMetaData().getObjectClass())) {

            // The delivered type is whatever outputClass was given at construction.
            MetaData outputMD = new MetaData(outputClass);
            // Add this port to the history before the metadata is handed on.
            outputMD.addToHistory(outputPort);
            outputPort.deliverMD(outputMD);
        } else {
            // Null clears earlier metadata when any input is missing or of the wrong type, so
            // nothing stale flows downstream.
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
