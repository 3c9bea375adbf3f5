package com.solrevex.extension.modelsimulator.operator.feature_engineering;

import com.solrevex.operator.ResultObjectAdapter;

/**
 * A feature set passed between operators, with the fitness it was last evaluated with (NaN if
 * none) and whether it is the set of the original attributes.
 */
public class FeatureSetIOObject extends ResultObjectAdapter {

	private static final long serialVersionUID = 1L;

	private final FeatureSet featureSet;
	private final boolean original;
	private double lastKnownFitness = Double.NaN;
	private boolean percent;

	public FeatureSetIOObject(FeatureSet featureSet, boolean original) {
		this.featureSet = featureSet;
		this.original = original;
	}

	public FeatureSet getFeatureSet() {
		return featureSet;
	}

	public boolean isOriginal() {
		return original;
	}

	public double getLastKnownFitness() {
		return lastKnownFitness;
	}

	/**
	 * @param percent
	 *            whether the fitness is a share shown as a percentage
	 */
	public void setLastKnownFitness(double fitness, boolean percent) {
		this.lastKnownFitness = fitness;
		this.percent = percent;
	}

	public boolean isPercent() {
		return percent;
	}

	@Override
	public String getName() {
		return "Feature Set";
	}

	@Override
	public String toString() {
		return featureSet.toString();
	}
}
