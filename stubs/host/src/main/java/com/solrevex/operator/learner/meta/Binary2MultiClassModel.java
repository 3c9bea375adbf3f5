/*
 * Stand-in for the absent host program: a classification model made of binary models (one class
 * against the rest), held with their names; the learner that fills it is not rebuilt.
 */
package com.solrevex.operator.learner.meta;

import java.util.ArrayList;
import java.util.List;

import com.solrevex.example.ExampleSet;
import com.solrevex.operator.Model;
import com.solrevex.operator.learner.PredictionModel;

public abstract class Binary2MultiClassModel extends PredictionModel {

	private static final long serialVersionUID = 1L;

	private final List<String> modelNames = new ArrayList<>();
	private final List<Model> models = new ArrayList<>();

	protected Binary2MultiClassModel(ExampleSet trainingExampleSet, List<String> modelNames, List<? extends Model> models) {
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
