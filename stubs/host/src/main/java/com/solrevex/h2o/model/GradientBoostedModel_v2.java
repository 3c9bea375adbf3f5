/*
 * Stand-in for the absent H2O extension's gradient-boosted trees model: holds the trees and their
 * names; the learner that fills it is not rebuilt.
 */
package com.solrevex.h2o.model;

import java.util.ArrayList;
import java.util.List;

import com.solrevex.example.ExampleSet;
import com.solrevex.operator.Model;
import com.solrevex.operator.learner.PredictionModel;

public abstract class GradientBoostedModel_v2 extends PredictionModel {

	private static final long serialVersionUID = 1L;

	private final List<String> modelNames = new ArrayList<>();
	private final List<Model> models = new ArrayList<>();

	protected GradientBoostedModel_v2(ExampleSet trainingExampleSet, List<String> modelNames, List<? extends Model> models) {
		super(trainingExampleSet);
		this.modelNames.addAll(modelNames);
		this.models.addAll(models);
	}

	public List<String> getModelNames() {
		return modelNames;
	}

	public List<? extends Model> getModels() {
		return models;
	}
}
