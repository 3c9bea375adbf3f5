/*
 * Stand-in for the absent host program: an operator that builds a preprocessing model on the
 * selected attributes of its input and applies it. Ports: "example set input"; "example set
 * output", "original" and "preprocessing model".
 */
package com.solrevex.operator.preprocessing;

import com.solrevex.example.ExampleSet;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;
import com.solrevex.operator.ports.metadata.AttributeMetaData;
import com.solrevex.operator.ports.metadata.ExampleSetMetaData;
import com.solrevex.operator.tools.AttributeSubsetSelector;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.UndefinedParameterError;

import java.util.Collection;
import java.util.List;

public abstract class PreprocessingOperator extends Operator {

	private final InputPort exampleSetInput = getInputPorts().createPort("example set input", ExampleSet.class);
	private final OutputPort exampleSetOutput = getOutputPorts().createPort("example set output");
	private final OutputPort originalOutput = getOutputPorts().createPort("original");
	private final OutputPort modelOutput = getOutputPorts().createPort("preprocessing model");
	private final AttributeSubsetSelector attributeSelector;

	public PreprocessingOperator(OperatorDescription description) {
		super(description);
		attributeSelector = new AttributeSubsetSelector(this, exampleSetInput, getFilterValueTypes());
	}

	/** The model built on the selected attributes of the data. */
	public abstract PreprocessingModel createPreprocessingModel(ExampleSet exampleSet) throws OperatorException;

	public abstract Class<? extends PreprocessingModel> getPreprocessingModelClass();

	/** The meta data the model makes of an attribute's. */
	protected abstract Collection<AttributeMetaData> modifyAttributeMetaData(ExampleSetMetaData emd, AttributeMetaData amd)
			throws UndefinedParameterError;

	/** The value types of the attributes that can be selected. */
	protected abstract int[] getFilterValueTypes();

	public boolean writesIntoExistingData() {
		return false;
	}

	public boolean isSupportingView() {
		return true;
	}

	public boolean isSupportingAttributeRoles() {
		return false;
	}

	@Override
	public void doWork() throws OperatorException {
		ExampleSet exampleSet = exampleSetInput.getData(ExampleSet.class);
		PreprocessingModel model = createPreprocessingModel(attributeSelector.getSubset(exampleSet, false));
		model.setOperator(this);
		ExampleSet result = model.apply(exampleSet);
		model.setOperator(null);
		originalOutput.deliver(exampleSet);
		exampleSetOutput.deliver(result);
		modelOutput.deliver(model);
	}

	@Override
	public List<ParameterType> getParameterTypes() {
		List<ParameterType> types = super.getParameterTypes();
		types.addAll(attributeSelector.getParameterTypes());
		return types;
	}
}
