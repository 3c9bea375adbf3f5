/*
 * Carries the outputs of one classification prediction: the predicted class and its confidence,
 * the chart datasets, and the list of explanation weights. Values are set once through the
 * package-private constructor, and there are no setters. Getters return the stored objects
 * themselves, so a caller that changes a dataset or the list changes what every other holder of
 * this object sees.
 */
package com.solrevex.extension.modelsimulator.simulator;

import com.solrevex.extension.modelsimulator.tools.KeyAndValue;

import java.util.List;

import org.jfree.data.category.CategoryDataset;
import org.jfree.data.statistics.HistogramDataset;

public class PredictionResultsClassification {

	private String predictedClass;
	private double predictedConfidence;
	private CategoryDataset confidenceBarData;
	private int highlightColumn;
	private HistogramDataset confidenceChartData;
	private CategoryDataset localExplanationsBarData;
	private List<KeyAndValue> sortedLocalExplanationWeights;

	/**
	 * Stores each argument exactly as given, with no checks, so any reference the caller passes as
	 * null stays null.
	 */
	PredictionResultsClassification(String predictedClass, double predictedConfidence, CategoryDataset confidenceBarData,
			int highlightColumn, HistogramDataset confidenceChartData, CategoryDataset localExplanationsBarData,
			List<KeyAndValue> sortedLocalExplanationWeights) {
		this.predictedClass = predictedClass;
		this.predictedConfidence = predictedConfidence;
		this.confidenceBarData = confidenceBarData;
		this.highlightColumn = highlightColumn;
		this.confidenceChartData = confidenceChartData;
		this.localExplanationsBarData = localExplanationsBarData;
		this.sortedLocalExplanationWeights = sortedLocalExplanationWeights;
	}

	public String getPredictedClass() {
		return predictedClass;
	}

	public double getPredictedConfidence() {
		return predictedConfidence;
	}

	public CategoryDataset getConfidenceBarData() {
		return confidenceBarData;
	}

	public int getHighlightColumn() {
		return highlightColumn;
	}

	public HistogramDataset getConfidenceChartData() {
		return confidenceChartData;
	}

	public CategoryDataset getLocalExplanationsBarData() {
		return localExplanationsBarData;
	}

	public List<KeyAndValue> getSortedLocalExplanationWeights() {
		return sortedLocalExplanationWeights;
	}

}
