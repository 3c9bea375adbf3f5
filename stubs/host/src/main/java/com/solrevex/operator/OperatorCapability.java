/*
 * Stand-in for the absent host program: what kind of data a learner can handle.
 */
package com.solrevex.operator;

public enum OperatorCapability {
	POLYNOMINAL_ATTRIBUTES, BINOMINAL_ATTRIBUTES, NUMERICAL_ATTRIBUTES, POLYNOMINAL_LABEL, BINOMINAL_LABEL,
	NUMERICAL_LABEL, NO_LABEL, WEIGHTED_EXAMPLES, MISSING_VALUES
}
