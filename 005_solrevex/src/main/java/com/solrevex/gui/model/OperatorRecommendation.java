package com.solrevex.gui.model;

import com.solrevex.operator.Operator;

/**
 * An operator recommended to follow in the process, with its confidence: the share of uses in
 * which it followed (absolute), and that share relative to the best recommendation's (relative).
 */
public class OperatorRecommendation {

	private final Operator operator;
	private final double absoluteConfidence;
	private final double relativeConfidence;

	public OperatorRecommendation(Operator operator, double absoluteConfidence, double relativeConfidence) {
		this.operator = operator;
		this.absoluteConfidence = absoluteConfidence;
		this.relativeConfidence = relativeConfidence;
	}

	/** A new instance of the recommended operator, ready to be inserted into the process. */
	public Operator getOperator() {
		return operator;
	}

	/** Between 0 and 1. */
	public double getAbsoluteConfidence() {
		return absoluteConfidence;
	}

	/** Between 0 and 1; 1 for the best recommendation. */
	public double getRelativeConfidence() {
		return relativeConfidence;
	}
}
