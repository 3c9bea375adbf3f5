/*
 * Packages a centroid cluster model, the data it was clustered on and an optional normalization
 * model into one visualization object for the cluster scatter plot, and also passes the cluster
 * model through unchanged. Ports are created in field initializers and the constructor, where
 * preconditions and transformer rules describe input and output metadata before execution; doWork
 * then reads the three inputs and delivers both outputs. The license level annotation uses
 * precedence 30, the same threshold the scatter plot renderer checks before drawing.
 */
package com.solrevex.extension.modelsimulator.operator.clustering;

import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;
import com.solrevex.extension.modelsimulator.operator.meta.ClusterModelVisualizationOutputRule;
import com.solrevex.extension.modelsimulator.operator.meta.ClusteredDataPrecondition;
import com.solrevex.license.annotation.LicenseLevel;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.clustering.CentroidClusterModel;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;
import com.solrevex.operator.ports.metadata.MetaData;
import com.solrevex.operator.ports.metadata.SimplePrecondition;
import com.solrevex.operator.preprocessing.normalization.AbstractNormalizationModel;

/**
 * Operator for creating an advanced {@link ClusterModelScatterPlot} chart. It requires a {@link CentroidClusterModel},
 * the data the model was train on and an optional {@link AbstractNormalizationModel}.
 */
@LicenseLevel(productId = "solrevex-.+", precedence = 30, i18nKey = "auto_model")
public class ClusterModelVisualizer extends Operator {

	static {
		// Runs once when the class is loaded, before any instance exists.
		PluginInitModelSimulator.verifyInstallation();
	}


	private static final String MODEL_INPUT_PORT_NAME = "model";
	private static final String CLUSTERED_DATA_INPUT_PORT_NAME = "clustered data";
	private static final String NORMALIZATION_MODEL_INPUT_PORT_NAME = "normalization model";

	private static final String VISUALIZER_OUTPUT_PORT_NAME = "visualizer output";
	private static final String MODEL_OUTPUT_PORT_NAME = "model output";

	/**
	 * Field initializers run after super(description) returns but before the constructor body, so
	 * these ports already exist when the constructor attaches preconditions to them.
	 */
	private InputPort clusterModelInputPort = getInputPorts().createPort(MODEL_INPUT_PORT_NAME, CentroidClusterModel.class);
	private InputPort clusteredDataInputPort = getInputPorts().createPort(CLUSTERED_DATA_INPUT_PORT_NAME, ExampleSet.class);
	private InputPort normalizationModelInputPort = getInputPorts().createPort(NORMALIZATION_MODEL_INPUT_PORT_NAME);

	private OutputPort clusterModelVisualizerOutputPort;
	private OutputPort clusterModelOutputPort;

	public ClusterModelVisualizer(OperatorDescription description) {
		super(description);

		//the model is optional, therefore only activate this precondition if the port is connected
		normalizationModelInputPort.addPrecondition(new SimplePrecondition(normalizationModelInputPort, new MetaData(AbstractNormalizationModel.class), false));

		// Only the data port gets a custom precondition; the model port is constrained by its
		// declared CentroidClusterModel class.
		clusteredDataInputPort.addPrecondition(new ClusteredDataPrecondition(clusteredDataInputPort));

		clusterModelVisualizerOutputPort = getOutputPorts().createPort(VISUALIZER_OUTPUT_PORT_NAME);
		// The rule receives both input ports and the visualizer output port, so the visualizer
		// output's metadata can depend on the model and the data.
		ClusterModelVisualizationOutputRule clusterModelRule = new ClusterModelVisualizationOutputRule(clusterModelInputPort, clusteredDataInputPort, clusterModelVisualizerOutputPort);
		getTransformer().addRule(clusterModelRule);

		clusterModelOutputPort = getOutputPorts().createPort(MODEL_OUTPUT_PORT_NAME);
		getTransformer().addPassThroughRule(clusterModelInputPort, clusterModelOutputPort);
	}

	@Override
	public void doWork() throws OperatorException {
		CentroidClusterModel model = clusterModelInputPort.getData(CentroidClusterModel.class);
		ExampleSet clusteredData = clusteredDataInputPort.getData(ExampleSet.class);
		// getDataOrNull lets this be null, and the visualization object then treats each attribute
		// with offset 0 and range 1, leaving centroid values unscaled.
		AbstractNormalizationModel normalizationModel = normalizationModelInputPort.getDataOrNull(AbstractNormalizationModel.class);

		clusterModelVisualizerOutputPort.deliver(new ClusterModelVisualizerIOObject(model, clusteredData, normalizationModel));
		clusterModelOutputPort.deliver(model);
	}

}
