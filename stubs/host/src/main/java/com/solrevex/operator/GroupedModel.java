/*
 * Stand-in for the absent host program: models applied one after another, each to the result of
 * the one before (such as preprocessing models followed by a prediction model).
 */
package com.solrevex.operator;

import java.util.ArrayList;
import java.util.List;

import com.solrevex.example.ExampleSet;

public class GroupedModel extends AbstractModel {

	private static final long serialVersionUID = 1L;

	private final List<Model> models = new ArrayList<>();

	public GroupedModel(ExampleSet exampleSet) {
		super(exampleSet);
	}

	public void addModel(Model model) {
		models.add(model);
	}

	public Model getModel(int index) {
		return models.get(index);
	}

	public int getNumberOfModels() {
		return models.size();
	}

	@Override
	public ExampleSet getTrainingHeader() {
		return super.getTrainingHeader() != null || models.isEmpty() ? super.getTrainingHeader() : models.get(0).getTrainingHeader();
	}

	@Override
	public ExampleSet apply(ExampleSet testSet) throws OperatorException {
		ExampleSet result = testSet;
		for (Model model : models) {
			result = model.apply(result);
		}
		return result;
	}

	@Override
	public String toResultString() {
		StringBuilder builder = new StringBuilder("Grouped model of " + models.size() + " models");
		for (Model model : models) {
			builder.append(System.lineSeparator()).append(model.toResultString());
		}
		return builder.toString();
	}
}
