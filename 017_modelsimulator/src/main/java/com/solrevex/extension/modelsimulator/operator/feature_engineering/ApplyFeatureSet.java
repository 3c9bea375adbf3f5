/*
 * An operator that takes a feature set and an example set, delivers the example set rewritten
 * through that feature set, and passes the same feature set object on unchanged to its own output.
 */
package com.solrevex.extension.modelsimulator.operator.feature_engineering;

import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;
import com.solrevex.license.annotation.LicenseLevel;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;

/**
 * Applies a feature set to data: its regular attributes become the features (see
 * {@link FeatureSet#apply(ExampleSet)}).
 */
@LicenseLevel(productId = "solrevex-.+", precedence = 30, i18nKey = "auto_model")
public class ApplyFeatureSet extends Operator {

	static {
		// Runs the plugin's installation check once, when the class is loaded, before any instance
		// of the operator exists.
		PluginInitModelSimulator.verifyInstallation();
	}

	private final InputPort featureSetInput = getInputPorts().createPort("feature set", FeatureSetIOObject.class);
	private final InputPort exampleSetInput = getInputPorts().createPort("example set", ExampleSet.class);
	private final OutputPort exampleSetOutput = getOutputPorts().createPort("example set");
	private final OutputPort featureSetOutput = getOutputPorts().createPort("feature set");

	public ApplyFeatureSet(OperatorDescription description) {
		super(description);
	}

	@Override
	public void doWork() throws OperatorException {
		FeatureSetIOObject featureSet = featureSetInput.getData(FeatureSetIOObject.class);
		// FeatureSet.apply throws a UserError when the data lacks an original attribute that one
		// of the features uses, so nothing is delivered on either port in that case.
		exampleSetOutput.deliver(featureSet.getFeatureSet().apply(exampleSetInput.getData(ExampleSet.class)));
		featureSetOutput.deliver(featureSet);
	}
}
