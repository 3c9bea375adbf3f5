/*
 * Stand-in for the absent host program: the meta data rules of an operator, applied in order.
 */
package com.solrevex.operator.ports.metadata;

import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;

import java.util.ArrayList;
import java.util.List;

public class MDTransformer {

	private final List<MDTransformationRule> rules = new ArrayList<>();

	public void addRule(MDTransformationRule rule) {
		rules.add(rule);
	}

	/** Passes the input's meta data unchanged to the output. */
	public void addPassThroughRule(InputPort input, OutputPort output) {
		addRule(() -> output.deliverMD(input.getMetaData()));
	}

	/** The output gets meta data of the class (such as a model's), whatever the input. */
	public void addGenerationRule(OutputPort output, Class<? extends com.solrevex.operator.IOObject> generatedClass) {
		addRule(() -> output.deliverMD(new MetaData(generatedClass)));
	}

	public void transformMetaData() {
		for (MDTransformationRule rule : rules) {
			rule.transformMD();
		}
	}
}
