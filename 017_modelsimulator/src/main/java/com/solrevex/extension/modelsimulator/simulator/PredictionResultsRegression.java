/*
 * Write-once holder for a regression prediction: the predicted value, its explanation bar dataset
 * and the explanation weight list, returned as the same references that were stored.
 */
package com.solrevex.extension.modelsimulator.simulator;

import com.solrevex.extension.modelsimulator.tools.KeyAndValue;

import java.util.List;

import org.jfree.data.category.CategoryDataset;

public class PredictionResultsRegression {

	private double predictedValue;
	private CategoryDataset localExplanationsBarData;
	private List<KeyAndValue> sortedLocalExplanationWeights;

	/**
	 * Arguments are kept as given, without checks or copies.
	 */
	PredictionResultsRegression(double predictedValue, CategoryDataset localExplanationsBarData,
			List<KeyAndValue> sortedLocalExplanationWeights) {
		this.predictedValue = predictedValue;
		this.localExplanationsBarData = localExplanationsBarData;
		this.sortedLocalExplanationWeights = sortedLocalExplanationWeights;
	}

	public double getPredictedValue() {
		return predictedValue;
	}

	public CategoryDataset getLocalExplanationsBarData() {
		return localExplanationsBarData;
	}

	public List<KeyAndValue> getSortedLocalExplanationWeights() {
		return sortedLocalExplanationWeights;
	}

}
