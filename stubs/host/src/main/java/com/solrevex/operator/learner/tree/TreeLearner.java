/*
 * Stand-in for the absent host program: the tree learners are not rebuilt. Each runs the plain
 * learner (MeanOrModeLearner) and holds its model in the model type of the learner: the decision
 * tree a tree of one leaf, the random forest (Forest) number_of_trees such trees, the gradient
 * boosted trees (Boosted) number_of_trees of them named "Tree 1", "Tree 2", .... Every tree
 * predicts what the plain model predicts.
 */
package com.solrevex.operator.learner.tree;

import java.util.ArrayList;
import java.util.List;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.h2o.model.GradientBoostedModel_v2;
import com.solrevex.operator.Model;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.learner.MeanOrModeLearner;
import com.solrevex.operator.learner.PredictionModel;

public class TreeLearner extends MeanOrModeLearner {

	public static final String PARAMETER_NUMBER_OF_TREES = "number_of_trees";

	public TreeLearner(OperatorDescription description) {
		super(description);
	}

	@Override
	public Model learn(ExampleSet exampleSet) throws OperatorException {
		return leaf(exampleSet);
	}

	/** The plain learner's model as a tree. */
	protected Leaf leaf(ExampleSet exampleSet) throws OperatorException {
		return new Leaf(exampleSet, (PredictionModel) super.learn(exampleSet));
	}

	/** The number of trees asked for, at least one. */
	protected int numberOfTrees() throws OperatorException {
		return isParameterSet(PARAMETER_NUMBER_OF_TREES) ? Math.max(1, getParameterAsInt(PARAMETER_NUMBER_OF_TREES)) : 1;
	}

	/** The random forest learner. */
	public static class Forest extends TreeLearner {

		public Forest(OperatorDescription description) {
			super(description);
		}

		@Override
		public Model learn(ExampleSet exampleSet) throws OperatorException {
			Leaf leaf = leaf(exampleSet);
			List<Model> trees = new ArrayList<>();
			for (int i = numberOfTrees(); i > 0; i--) {
				trees.add(new ForestTree(exampleSet, leaf));
			}
			return new ForestModel(exampleSet, trees);
		}
	}

	/** The gradient boosted trees learner. */
	public static class Boosted extends TreeLearner {

		public Boosted(OperatorDescription description) {
			super(description);
		}

		@Override
		public Model learn(ExampleSet exampleSet) throws OperatorException {
			Leaf leaf = leaf(exampleSet);
			List<String> names = new ArrayList<>();
			List<Model> trees = new ArrayList<>();
			for (int i = 1; i <= numberOfTrees(); i++) {
				names.add("Tree " + i);
				trees.add(leaf);
			}
			return new BoostedModel(exampleSet, names, trees);
		}
	}

	/** A tree of one leaf: the plain model's prediction. */
	public static class Leaf extends TreeModel {

		private static final long serialVersionUID = 1L;

		private final PredictionModel model;

		Leaf(ExampleSet trainingSet, PredictionModel model) {
			super(trainingSet);
			this.model = model;
		}

		@Override
		public ExampleSet performPrediction(ExampleSet exampleSet, Attribute predictedLabel) throws OperatorException {
			return model.performPrediction(exampleSet, predictedLabel);
		}

		@Override
		public String toResultString() {
			return "leaf: " + model.toResultString();
		}
	}

	private static class ForestModel extends ConfigurableRandomForestModel {

		private static final long serialVersionUID = 1L;

		ForestModel(ExampleSet trainingSet, List<Model> trees) {
			super(trainingSet, trees);
		}

		@Override
		public ExampleSet performPrediction(ExampleSet exampleSet, Attribute predictedLabel) throws OperatorException {
			return ((PredictionModel) getModels().get(0)).performPrediction(exampleSet, predictedLabel);
		}
	}

	/** A tree of a forest. */
	public static class ForestTree extends TreePredictionModel {

		private static final long serialVersionUID = 1L;

		private final Leaf tree;

		ForestTree(ExampleSet trainingSet, Leaf tree) {
			super(trainingSet);
			this.tree = tree;
		}

		@Override
		public ExampleSet performPrediction(ExampleSet exampleSet, Attribute predictedLabel) throws OperatorException {
			return tree.performPrediction(exampleSet, predictedLabel);
		}

		@Override
		public String toResultString() {
			return tree.toResultString();
		}
	}

	private static class BoostedModel extends GradientBoostedModel_v2 {

		private static final long serialVersionUID = 1L;

		BoostedModel(ExampleSet trainingSet, List<String> names, List<Model> trees) {
			super(trainingSet, names, trees);
		}

		@Override
		public ExampleSet performPrediction(ExampleSet exampleSet, Attribute predictedLabel) throws OperatorException {
			return ((PredictionModel) getModels().get(0)).performPrediction(exampleSet, predictedLabel);
		}
	}
}
