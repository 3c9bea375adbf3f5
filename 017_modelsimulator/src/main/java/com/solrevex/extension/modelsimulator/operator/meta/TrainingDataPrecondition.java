package com.solrevex.extension.modelsimulator.operator.meta;

import com.solrevex.example.Attributes;
import com.solrevex.example.ExampleSet;
import com.solrevex.operator.ProcessSetupError;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.metadata.AbstractPrecondition;
import com.solrevex.operator.ports.metadata.CompatibilityLevel;
import com.solrevex.operator.ports.metadata.ExampleSetMetaData;
import com.solrevex.operator.ports.metadata.InputMissingMetaDataError;
import com.solrevex.operator.ports.metadata.MetaData;
import com.solrevex.operator.ports.metadata.MetaDataInfo;

/**
 * The precondition for the training data of a model: an ExampleSet that holds the label the
 * model was trained on.
 */
public class TrainingDataPrecondition extends AbstractPrecondition {

	public TrainingDataPrecondition(InputPort inputPort) {
		super(inputPort);
	}

	/**
	 * Missing meta data is reported as a missing input; a label known to be absent is an error,
	 * one not known yet a warning.
	 */
	@Override
	public void check(MetaData metaData) {
		InputPort inputPort = getInputPort();
		if (metaData == null) {
			inputPort.addError(new InputMissingMetaDataError(inputPort, ExampleSet.class, null));
		} else if (metaData instanceof ExampleSetMetaData) {
			MetaDataInfo has = ((ExampleSetMetaData) metaData).hasSpecial(Attributes.LABEL_NAME);
			if (has == MetaDataInfo.NO) {
				createError(ProcessSetupError.Severity.ERROR, "special_missing", Attributes.LABEL_NAME);
			} else if (has == MetaDataInfo.UNKNOWN) {
				createError(ProcessSetupError.Severity.WARNING, "special_unknown", Attributes.LABEL_NAME);
			}
		}
	}

	@Override
	public void assumeSatisfied() {
		getInputPort().receiveMD(new ExampleSetMetaData());
	}

	@Override
	public String getDescription() {
		return "<em>expects:</em> ExampleSet with label";
	}

	@Override
	public boolean isCompatible(MetaData input, CompatibilityLevel level) {
		return null != input && ExampleSet.class.isAssignableFrom(input.getObjectClass());
	}

	@Override
	public MetaData getExpectedMetaData() {
		return new ExampleSetMetaData();
	}
}
