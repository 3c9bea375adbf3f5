package com.solrevex.extension.modelsimulator.operator.feature_engineering.optimization;

import com.solrevex.extension.modelsimulator.operator.feature_engineering.FeatureSet;

/**
 * A feature set in the optimisation, with its error (lower is better; infinite until evaluated) and
 * its complexity.
 */
public class Individual {

	private final FeatureSet featureSet;
	private double error = Double.POSITIVE_INFINITY;

	public Individual(FeatureSet featureSet) {
		this.featureSet = featureSet;
	}

	public FeatureSet getFeatureSet() {
		return featureSet;
	}

	public double getError() {
		return error;
	}

	public void setError(double error) {
		this.error = error;
	}

	public int getComplexity() {
		return featureSet.getTotalComplexity();
	}

	/** Whether this is at least as good in error and complexity, and better in one of them. */
	boolean dominates(Individual other) {
		return error <= other.error && getComplexity() <= other.getComplexity()
				&& (error < other.error || getComplexity() < other.getComplexity());
	}
}
