/*
 * Stand-in for the absent host program: the operator that orders the attributes of an example set,
 * as the user lists them, by name, or as in reference data.
 */
package com.solrevex.operator.preprocessing.filter.attributes;

import com.solrevex.example.ExampleSet;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;

public class AttributeOrderingOperator extends Operator {

	public static final String[] SORT_MODES = { "user specified", "alphabetically", "reference data" };

	protected final InputPort exampleSetInput = getInputPorts().createPort("example set input", ExampleSet.class);
	protected final OutputPort exampleSetOutput = getOutputPorts().createPort("example set output");
	protected final OutputPort originalOutput = getOutputPorts().createPort("original");

	public AttributeOrderingOperator(OperatorDescription description) {
		super(description);
	}
}
