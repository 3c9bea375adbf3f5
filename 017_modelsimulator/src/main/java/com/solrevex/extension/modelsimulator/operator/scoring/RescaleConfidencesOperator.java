package com.solrevex.extension.modelsimulator.operator.scoring;

import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;
import com.solrevex.license.annotation.LicenseLevel;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.learner.PredictionModel;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;

@LicenseLevel(productId = "solrevex-.+", precedence = 30, i18nKey = "auto_model")
public class RescaleConfidencesOperator extends Operator {

	/**
	 * Ports are created as fields, so they exist before the constructor adds metadata rules for
	 * them.
	 */
	private InputPort modelInput = getInputPorts().createPort("model", PredictionModel.class);
	private InputPort trainingSetInput = getInputPorts().createPort("training set", ExampleSet.class);
	private InputPort testSetInput = getInputPorts().createPort("test set", ExampleSet.class);
	private OutputPort modelOutput = getOutputPorts().createPort("model");
	private OutputPort trainingSetOutput = getOutputPorts().createPort("training set");


	/**
	 * The constructor must have the same signature, it will be used by the SolreVex core to create
	 * new instances of this operator.
	 */
	public RescaleConfidencesOperator(OperatorDescription description) {
		super(description);

		// This declares the rescaled model type on the output for metadata propagation before
		// execution.
		getTransformer().addGenerationRule(this.modelOutput, RescaleConfidences.class);
		getTransformer().addPassThroughRule(this.trainingSetInput, this.trainingSetOutput);

	}

	/**
	 * This method will be triggered when the process reaches this operator.
	 */
	@Override
	public void doWork() throws OperatorException {
		// Read data from input port
		PredictionModel baseModel = this.modelInput.getData(PredictionModel.class);
		ExampleSet trainingSet = this.trainingSetInput.getData(ExampleSet.class);
		// This set is used only to fit the calibration models; the training set supplies the label
		// values.
		ExampleSet testSet = this.testSetInput.getData(ExampleSet.class);

		// create model
		this.modelOutput.deliver(new RescaleConfidences(trainingSet, baseModel, testSet));
		// The training set is passed on unchanged, matching the pass-through rule.
		this.trainingSetOutput.deliver(trainingSet);
	}

	// static initialization to verify the plugin installation
	static {
		// This runs once when the class is loaded, before any instance is created.
		PluginInitModelSimulator.verifyInstallation();
	}
}
