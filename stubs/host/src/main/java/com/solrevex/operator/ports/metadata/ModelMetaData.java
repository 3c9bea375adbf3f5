/*
 * Stand-in for the absent host program: the meta data of a model, with that of its training data;
 * applyEffects tells what applying the model does to an example set's meta data.
 */
package com.solrevex.operator.ports.metadata;

import com.solrevex.operator.Model;
import com.solrevex.operator.ports.InputPort;

public class ModelMetaData extends MetaData {

	private ExampleSetMetaData trainingSetMetaData;

	public ModelMetaData() {
		super(Model.class);
	}

	public ModelMetaData(Class<? extends Model> modelClass, ExampleSetMetaData trainingSetMetaData) {
		super(modelClass);
		this.trainingSetMetaData = trainingSetMetaData;
	}

	public ModelMetaData(Model model, boolean shortened) {
		this(model.getClass(), new ExampleSetMetaData(model.getTrainingHeader()));
	}

	public ExampleSetMetaData getTrainingSetMetaData() {
		return trainingSetMetaData;
	}

	/** The meta data of an example set after the model is applied to it; the given one stays as it is. */
	public ExampleSetMetaData apply(ExampleSetMetaData emd, InputPort inputPort) {
		return applyEffects(emd.clone(), inputPort);
	}

	/** Changes the meta data as applying the model changes the data; nothing by default. */
	protected ExampleSetMetaData applyEffects(ExampleSetMetaData emd, InputPort inputPort) {
		return emd;
	}

	public String getDescription() {
		return getObjectClass().getSimpleName();
	}

	@Override
	public ModelMetaData clone() {
		ModelMetaData clone = (ModelMetaData) super.clone();
		clone.trainingSetMetaData = trainingSetMetaData == null ? null : trainingSetMetaData.clone();
		return clone;
	}
}
