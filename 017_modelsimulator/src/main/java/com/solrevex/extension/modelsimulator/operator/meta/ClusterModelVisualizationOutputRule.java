package com.solrevex.extension.modelsimulator.operator.meta;

import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.operator.clustering.ClusterModelVisualizerIOObject;
import com.solrevex.operator.clustering.CentroidClusterModel;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;
import com.solrevex.operator.ports.metadata.MDTransformationRule;
import com.solrevex.operator.ports.metadata.MetaData;

/**
 * The rule to deliver the meta data for the {@link ClusterModelVisualizerIOObject} given a {@link CentroidClusterModel} and clustered data.
 *
 */
public class ClusterModelVisualizationOutputRule implements MDTransformationRule {

    private InputPort modelInput;
    private InputPort clusteredDataInput;
    private OutputPort outputPort;

    /**
     * Constructor
     *
     * @param modelInput the model input
     * @param clusteredDataInput the clustered data
     * @param outputPort the output
     */
    public ClusterModelVisualizationOutputRule(InputPort modelInput, InputPort clusteredDataInput, OutputPort outputPort) {
        // Ports are stored, not read, here; their metadata is only looked at when transformMD
        // runs.
        this.modelInput = modelInput;
        this.clusteredDataInput = clusteredDataInput;
        this.outputPort = outputPort;
    }

    /**
     * Transforms the meta data if needed
     */
    public void transformMD() {
        // Each port is checked connected, then non-null metadata, then class; the && chain
        // short-circuits so getObjectClass is never called on null metadata.
        if (modelInput.isConnected() && modelInput.getMetaData() != null && CentroidClusterModel.class.isAssignableFrom(modelInput.getMetaData().getObjectClass())
                && clusteredDataInput != null && clusteredDataInput.isConnected() && clusteredDataInput.getMetaData() != null && ExampleSet.class.isAssignableFrom(clusteredDataInput.getMetaData().getObjectClass())) {

            // Output type is fixed here, so the visualizer's result is known before execution.
            MetaData outputMD = new MetaData(ClusterModelVisualizerIOObject.class);
            // Record the producing port in the metadata history before delivering.
            outputMD.addToHistory(outputPort);
            outputPort.deliverMD(outputMD);
        } else {
            // Delivering null clears any metadata left from an earlier, valid setup, so downstream
            // ports see no stale type.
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
