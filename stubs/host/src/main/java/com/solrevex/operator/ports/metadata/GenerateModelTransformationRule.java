/*
 * Stand-in for the absent host program: a learner's rule: the model port gets model meta data of
 * the model class, trained on the example set meta data at the input port.
 */
package com.solrevex.operator.ports.metadata;

import com.solrevex.operator.Model;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;

public class GenerateModelTransformationRule implements MDTransformationRule {

	private final InputPort exampleSetInput;
	private final OutputPort modelOutput;
	private final Class<? extends Model> modelClass;

	public GenerateModelTransformationRule(InputPort exampleSetInput, OutputPort modelOutput, Class<? extends Model> modelClass) {
		this.exampleSetInput = exampleSetInput;
		this.modelOutput = modelOutput;
		this.modelClass = modelClass;
	}

	@Override
	public void transformMD() {
		MetaData input = exampleSetInput.getMetaData();
		modelOutput.deliverMD(input instanceof ExampleSetMetaData ? new ModelMetaData(modelClass, (ExampleSetMetaData) input) : null);
	}
}
