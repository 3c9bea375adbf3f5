/*
 * A pass-through operator that writes either scores or a single actual label to the
 * model-management logging backend, then delivers the input example set unchanged. Full mode reads
 * a named log value from another operator in the process as the scoring time, optionally scales it
 * per 1,000 rows, and passes it to logScores with the deployment, model ID and state. Actuals mode
 * reads ID, LABEL and TYPE from the first row and calls logActuals only when both ID and label are
 * non-empty. Logging failures are logged and rethrown, so the data is delivered only after logging
 * succeeds or is skipped.
 */
package com.solrevex.extension.mdm.operator;

import com.solrevex.example.Attribute;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.mdm.PluginInitModelManagement;
import com.solrevex.license.annotation.LicenseLevel;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.ValueDouble;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeBoolean;
import com.solrevex.parameter.ParameterTypeCategory;
import com.solrevex.parameter.ParameterTypeString;
import com.solrevex.parameter.conditions.EqualTypeCondition;
import com.solrevex.repository.ConnectionEntry;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.tools.LogService;

import java.util.List;
import java.util.logging.Level;

/**
 * This Operator logs the scores or the actuals of a deployment and passes the input data through.
 *
 */
@LicenseLevel(productId = "solrevex-.+", precedence = 60, i18nKey = "auto_model")
public class MDMLogging extends Operator {

	/**
	 * The order must match the LOGGING_MODE_* indices, because the category parameter yields the
	 * position of the selected string.
	 */
	public static final String[] LOGGING_MODES = new String[] { "full logging", "define actuals" };
	public static final int LOGGING_MODE_FULL = 0;
	public static final int LOGGING_MODE_ACTUALS = 1;

	public static final String PARAMETER_CONNECTION_LOCATION = "connection location";
	public static final String PARAMETER_DEPLOYMENT_ID = "deployment id";
	public static final String PARAMETER_LOGGING_MODE = "logging mode";
	public static final String PARAMETER_MODEL_ID = "model id";
	public static final String PARAMETER_MODEL_STATE = "model state";
	public static final String PARAMETER_SCORING_TIME_PROVIDER = "scoring time provider";
	public static final String PARAMETER_SCORING_TIME_VALUE = "scoring time value";
	public static final String PARAMETER_NORMALIZE_SCORING_TIME = "normalize scoring time";
	private static final String SCORING_DATA_INPUT_PORT_NAME = "example set";
	/**
	 * Shares its name with the input port; the two live in separate port lists.
	 */
	private static final String SCORING_DATA_OUTPUT_PORT_NAME = "example set";
	private InputPort scoringDataInputPort = getInputPorts().createPort(SCORING_DATA_INPUT_PORT_NAME,
			ExampleSet.class);
	private OutputPort scoringDataOutputPort = getOutputPorts().createPort(SCORING_DATA_OUTPUT_PORT_NAME);

	static {
		PluginInitModelManagement.verifyInstallation();
	}

	public MDMLogging(OperatorDescription description) {
		super(description);
		// Output metadata mirrors the input metadata, because the same example set object is
		// delivered.
		getTransformer().addPassThroughRule(scoringDataInputPort, scoringDataOutputPort);
	}

	@Override
	public void doWork() throws OperatorException {
		ExampleSet data = scoringDataInputPort.getData(ExampleSet.class);

		int loggingMode = getParameterAsInt(PARAMETER_LOGGING_MODE);
		// Any mode other than 0 takes the actuals branch.
		if (loggingMode == LOGGING_MODE_FULL) {
			String connectionLocationString = getParameter(PARAMETER_CONNECTION_LOCATION);
			String deploymentID = getParameterAsString(PARAMETER_DEPLOYMENT_ID);
			String modelID = getParameterAsString(PARAMETER_MODEL_ID);
			String modelState = getParameterAsString(PARAMETER_MODEL_STATE);
			String scoringTimeProvider = getParameterAsString(PARAMETER_SCORING_TIME_PROVIDER);
			String scoringTimeValue = getParameterAsString(PARAMETER_SCORING_TIME_VALUE);
			boolean normalizeScoringTime = getParameterAsBoolean(PARAMETER_NORMALIZE_SCORING_TIME);

			// The provider is looked up by operator name in the running process, and the cast
			// assumes the named value is a ValueDouble.
			Operator operator = getProcess().getOperator(scoringTimeProvider);
			ValueDouble value = (ValueDouble) operator.getValue(scoringTimeValue);
			long scoringTime;
			if (normalizeScoringTime) {
				// Scales the time to 1,000 rows: 250 for 500 rows gives 250 / 500 * 1000 = 500.
				// For an empty input, the double division yields Infinity (or NaN when the value
				// is 0), which Math.round turns into Long.MAX_VALUE (or 0).
				scoringTime = Math.round(value.getDoubleValue() / data.size() * 1000);
			} else {
				// Only rounded to the nearest whole number, with no scaling.
				scoringTime = Math.round(value.getDoubleValue());
			}

			// Resolved outside the try, so anything it throws reaches the caller directly rather
			// than through the catch below.
			RepositoryLocation connectionLocation = RepositoryLocation.getRepositoryLocationData(
					connectionLocationString, MDMLogging.this, ConnectionEntry.class);

			try {
				// The fully qualified name separates the logging singleton from this operator
				// class, which has the same simple name.
				com.solrevex.extension.mdm.logging.MDMLogging.getInstance().logScores(connectionLocation, data,
						deploymentID, modelID, modelState, scoringTime);
			} catch (Throwable e) {
				LogService.getRoot().log(Level.SEVERE, "Cannot log scores: " + e.getMessage(), e);
				throw new OperatorException("Cannot log scores: " + e.getMessage(), e);
			}
		} else {
			String connectionLocationString = getParameter(PARAMETER_CONNECTION_LOCATION);
			String deploymentID = getParameterAsString(PARAMETER_DEPLOYMENT_ID);

			// An attribute that cannot be found leaves its value null, and a missing ID or LABEL
			// means nothing is logged.
			Attribute idAtt = data.getAttributes().get("ID");
			Attribute labelAtt = data.getAttributes().get("LABEL");
			Attribute typeAtt = data.getAttributes().get("TYPE");
			// Only the first row is read; any further rows are ignored in this mode.
			Example example = data.size() > 0 ? data.getExample(0) : null;

			// get the actual data
			String actualID = example != null && idAtt != null ? example.getValueAsString(idAtt) : null;
			String actualLabel = example != null && labelAtt != null ? example.getValueAsString(labelAtt) : null;
			String type = example != null && typeAtt != null ? example.getValueAsString(typeAtt) : null;
			boolean classification = false;
			// Calling equals on the constant also covers a null type; any value other than exactly
			// "CLASSIFICATION" is logged as not a classification.
			if("CLASSIFICATION".equals(type)) {
				classification = true;
			}
			
			// When ID or label is missing or empty, no connection is resolved and nothing is
			// logged, but the data is still passed through.
			if (actualID != null && actualID.length() > 0 && actualLabel != null && actualLabel.length() > 0) {

				RepositoryLocation connectionLocation = RepositoryLocation.getRepositoryLocationData(
						connectionLocationString, MDMLogging.this, ConnectionEntry.class);

				try {
					com.solrevex.extension.mdm.logging.MDMLogging.getInstance().logActuals(connectionLocation,
							deploymentID, actualID, actualLabel, classification);
				} catch (Throwable e) {
					LogService.getRoot().log(Level.SEVERE, "Cannot log scores: " + e.getMessage(), e);
					throw new OperatorException("Cannot log scores: " + e.getMessage(), e);
				}
			}
		}
		// Delivers the same object that arrived, in both modes.
		scoringDataOutputPort.deliver(data);
	}

	@Override
	public List<ParameterType> getParameterTypes() {
		List<ParameterType> types = super.getParameterTypes();
		types.add(new ParameterTypeString(PARAMETER_CONNECTION_LOCATION,
				"The repository location for the connection entry.", false));
		types.add(new ParameterTypeString(PARAMETER_DEPLOYMENT_ID, "The ID of the deployment.", false));
		types.add(new ParameterTypeCategory(PARAMETER_LOGGING_MODE, "If full logging or only for defining actuals.",
				LOGGING_MODES, 0));

		// Model ID, model state and the scoring-time parameters appear only in full mode; actuals
		// mode reads just the connection and the deployment ID.
		ParameterType type = new ParameterTypeString(PARAMETER_MODEL_ID, "The ID of the model.", false);
		type.registerDependencyCondition(new EqualTypeCondition(this, PARAMETER_LOGGING_MODE, LOGGING_MODES, true,
				new int[] { LOGGING_MODE_FULL }));
		types.add(type);
		
		type = new ParameterTypeString(PARAMETER_MODEL_STATE,
				"The state of the model (active, challenger, or inactive).", false);
		type.registerDependencyCondition(new EqualTypeCondition(this, PARAMETER_LOGGING_MODE, LOGGING_MODES, true,
				new int[] { LOGGING_MODE_FULL }));
		types.add(type);

		type = new ParameterTypeString(PARAMETER_SCORING_TIME_PROVIDER,
				"The name of the operator which provides the scoring time as log value.", false);
		type.registerDependencyCondition(new EqualTypeCondition(this, PARAMETER_LOGGING_MODE, LOGGING_MODES, true,
				new int[] { LOGGING_MODE_FULL }));
		types.add(type);

		type = new ParameterTypeString(PARAMETER_SCORING_TIME_VALUE,
				"The name of the value for the operator which provides the scoring time as log value.", false);
		type.registerDependencyCondition(new EqualTypeCondition(this, PARAMETER_LOGGING_MODE, LOGGING_MODES, true,
				new int[] { LOGGING_MODE_FULL }));
		types.add(type);

		// Defaults to false, which keeps the raw rounded value.
		type = new ParameterTypeBoolean(PARAMETER_NORMALIZE_SCORING_TIME,
				"Indicates if the scoring time needs to be normalized to 1,000 rows based on the size of the input data.",
				false);
		type.registerDependencyCondition(new EqualTypeCondition(this, PARAMETER_LOGGING_MODE, LOGGING_MODES, true,
				new int[] { LOGGING_MODE_FULL }));
		types.add(type);

		return types;
	}

}
