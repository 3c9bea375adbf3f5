/*
 * Stand-in for the absent host program: a random forest, holding its trees; the forest learner is
 * not rebuilt.
 */
package com.solrevex.operator.learner.tree;

import java.util.ArrayList;
import java.util.List;

import com.solrevex.example.ExampleSet;
import com.solrevex.operator.Model;
import com.solrevex.operator.learner.PredictionModel;

public abstract class ConfigurableRandomForestModel extends PredictionModel {

	private static final long serialVersionUID = 1L;

	private final List<Model> models = new ArrayList<>();

	protected ConfigurableRandomForestModel(ExampleSet trainingExampleSet, List<? extends Model> models) {
		super(trainingExampleSet);
		this.models.addAll(models);
	}

	public List<? extends Model> getModels() {
		return models;
	}
}
