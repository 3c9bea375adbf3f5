/*
 * Operator that takes a prediction model and test data, checks them, and delivers a
 * LiftChartIOObject for one target class. doWork materializes the data and checks that its
 * attributes match the model's training header. It also requires a nominal label that contains the
 * target class and at least ten examples. The model is applied only when the data has no predicted
 * label yet. The constructor registers LiftChartOutputRule so the output metadata is derived from
 * both input ports.
 */
package com.solrevex.extension.modelsimulator.operator.lift;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.Tools;
import com.solrevex.example.set.ExampleSetUtilities;
import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;
import com.solrevex.extension.modelsimulator.operator.meta.LiftChartOutputRule;
import com.solrevex.license.annotation.LicenseLevel;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.UserError;
import com.solrevex.operator.learner.PredictionModel;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;
import com.solrevex.operator.ports.metadata.MetaData;
import com.solrevex.operator.ports.metadata.SimplePrecondition;
import com.solrevex.operator.preprocessing.MaterializeDataInMemory;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeString;

import java.util.List;

/**
 * Shows a cumulative gains chart for a certain class.
 *
 *
 */
@LicenseLevel(productId = "solrevex-.+", precedence = 30, i18nKey = "auto_model")
public class LiftChartOperator extends Operator {

	public static final String MODEL_INPUT_PORT_NAME = "model";
	public static final String TEST_DATA_INPUT_PORT_NAME = "test data";
	public static final String LIFT_CHART_OUTPUT_PORT_NAME = "lift chart";

	public static final String PARAMETER_TARGET_CLASS = "target class";

	/**
	 * Only PredictionModel data is accepted on this port, and doWork reads it back as that type.
	 */
	private InputPort modelInputPort = getInputPorts().createPort(MODEL_INPUT_PORT_NAME, PredictionModel.class);
	private InputPort testDataInputPort = getInputPorts().createPort(TEST_DATA_INPUT_PORT_NAME);
	private OutputPort liftChartOutputPort;

	static {

		// Runs once when the class is loaded, before any operator instance is created.
		PluginInitModelSimulator.verifyInstallation();

	}

	public LiftChartOperator(OperatorDescription description) {
		super(description);

		testDataInputPort.addPrecondition(new SimplePrecondition(testDataInputPort,
				new MetaData(ExampleSet.class), true));

		liftChartOutputPort = getOutputPorts().createPort(LIFT_CHART_OUTPUT_PORT_NAME);

		LiftChartOutputRule liftChartRule = new LiftChartOutputRule(modelInputPort, testDataInputPort,
				liftChartOutputPort);
		getTransformer().addRule(liftChartRule);
	}

	@Override
	public void doWork() throws OperatorException {

		PredictionModel model = modelInputPort.getData(PredictionModel.class);

		ExampleSet testData = testDataInputPort.getData(ExampleSet.class);
		// The following checks and the optional model application work on this materialized copy.
		testData = MaterializeDataInMemory.materializeExampleSet(testData);

		ExampleSetUtilities.checkAttributesMatching(this, testData.getAttributes(),
				model.getTrainingHeader().getAttributes(), ExampleSetUtilities.SetsCompareOption.EQUAL,
				ExampleSetUtilities.TypesCompareOption.EQUAL);
		Tools.hasNominalLabels(testData, this.getOperatorClassName());

		String targetClass = getParameter(PARAMETER_TARGET_CLASS);

		Attribute labelAttribute = testData.getAttributes().getLabel();
		// The mapping returns a negative index when the target class is not one of the label's
		// values.
		int index = labelAttribute.getMapping().getIndex(targetClass);
		if (index < 0) {
			throw new UserError(this, 143, targetClass, labelAttribute.getName());
		}

		// Ten is the number of population bins the chart splits the sorted data into.
		if (testData.size() < 10) {
			throw new UserError(this, 110, "10");
		}

		// Data that already has a predicted label is passed on unchanged. The chart reads the
		// target class's confidence column from it.
		if (testData.getAttributes().getPredictedLabel() == null) {
			testData = model.apply(testData);
		}

		liftChartOutputPort.deliver(new LiftChartIOObject(testData, targetClass));
	}

	@Override
	public List<ParameterType> getParameterTypes() {
		List<ParameterType> types = super.getParameterTypes();
		// The target class is a plain string parameter, checked against the label mapping in
		// doWork.
		types.add(new ParameterTypeString(PARAMETER_TARGET_CLASS,
				"The class for which this lift chart should be created.", false, false));
		return types;
	}
}
