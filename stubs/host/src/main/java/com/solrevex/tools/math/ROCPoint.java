/*
 * Stand-in for the absent host program: one point of a ROC curve, the false and true positives
 * counted down to a confidence.
 */
package com.solrevex.tools.math;

import java.io.Serializable;

public class ROCPoint implements Serializable {

	private static final long serialVersionUID = 1L;

	private final double falsePositives;
	private final double truePositives;
	private final double confidence;

	public ROCPoint(double falsePositives, double truePositives, double confidence) {
		this.falsePositives = falsePositives;
		this.truePositives = truePositives;
		this.confidence = confidence;
	}

	public double getFalsePositives() {
		return falsePositives;
	}

	public double getTruePositives() {
		return truePositives;
	}

	public double getConfidence() {
		return confidence;
	}
}
