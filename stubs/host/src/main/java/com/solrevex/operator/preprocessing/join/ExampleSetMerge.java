/*
 * Stand-in for the absent host program: the operator that appends example sets of the same attributes. Ports: "example set input";
 * "example set output" and "original". Turbo Prep creates it by class and sets its parameters.
 */
package com.solrevex.operator.preprocessing.join;

import com.solrevex.example.ExampleSet;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;

public class ExampleSetMerge extends Operator {

	protected final InputPort exampleSetInput = getInputPorts().createPort("example set input", ExampleSet.class);
	protected final OutputPort exampleSetOutput = getOutputPorts().createPort("example set output");
	protected final OutputPort originalOutput = getOutputPorts().createPort("original");

	public ExampleSetMerge(OperatorDescription description) {
		super(description);
	}
}
