/*
 * Stand-in for the absent host program: the weights a learner can give attributes. Only the type
 * is used.
 */
package com.solrevex.example;

import com.solrevex.operator.ResultObjectAdapter;

public class AttributeWeights extends ResultObjectAdapter {

	private static final long serialVersionUID = 1L;
}
