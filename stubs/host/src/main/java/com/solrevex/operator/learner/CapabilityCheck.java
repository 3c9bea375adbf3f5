/*
 * Stand-in for the absent host program: checks that a learner can handle the value types, label,
 * weights and missing values of an example set.
 */
package com.solrevex.operator.learner;

import com.solrevex.example.Attribute;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorCapability;
import com.solrevex.operator.UserError;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * checkLearnerCapabilities gathers one capability per attribute, one for the label or its absence,
 * and one for a weight role. It stops scanning examples after one holding a NaN, drops the null
 * that date and text attributes give, then asks the learner about each capability.
 */
public class CapabilityCheck {

	private final Learner learner;
	private final boolean onlyWarn;

	/** With onlyWarn an unsupported capability is logged as a warning instead of stopping the operator. */
	public CapabilityCheck(Learner learner, boolean onlyWarn) {
		this.learner = learner;
		this.onlyWarn = onlyWarn;
	}

	public void checkLearnerCapabilities(Operator operator, ExampleSet exampleSet) throws UserError {
		Set<OperatorCapability> needed = new HashSet<>();
		for (Attribute attribute : exampleSet.getAttributes()) {
			needed.add(capability(attribute, OperatorCapability.BINOMINAL_ATTRIBUTES,
					OperatorCapability.POLYNOMINAL_ATTRIBUTES, OperatorCapability.NUMERICAL_ATTRIBUTES));
		}
		Attribute label = exampleSet.getAttributes().getLabel();
		needed.add(label == null ? OperatorCapability.NO_LABEL : capability(label, OperatorCapability.BINOMINAL_LABEL,
				OperatorCapability.POLYNOMINAL_LABEL, OperatorCapability.NUMERICAL_LABEL));
		if (exampleSet.getAttributes().getSpecial("weight") != null) {
			needed.add(OperatorCapability.WEIGHTED_EXAMPLES);
		}
		Iterator<Example> examples = exampleSet.iterator();
		while (examples.hasNext() && !needed.contains(OperatorCapability.MISSING_VALUES)) {
			Example example = examples.next();
			for (Attribute attribute : exampleSet.getAttributes()) {
				if (Double.isNaN(example.getValue(attribute))) {
					needed.add(OperatorCapability.MISSING_VALUES);
				}
			}
		}
		needed.remove(null);
		for (OperatorCapability capability : needed) {
			if (!learner.supportsCapability(capability)) {
				UserError error = new UserError(operator, "learner_cannot_handle", learner.getName(), capability);
				if (!onlyWarn) {
					throw error;
				}
				operator.logWarning(error.getMessage());
			}
		}
	}

	/** Date and text attributes need no capability here. */
	private static OperatorCapability capability(Attribute attribute, OperatorCapability binominal,
			OperatorCapability polynominal, OperatorCapability numerical) {
		if (attribute.isNominal()) {
			return attribute.getMapping().size() <= 2 ? binominal : polynominal;
		}
		return attribute.isNumerical() ? numerical : null;
	}
}
