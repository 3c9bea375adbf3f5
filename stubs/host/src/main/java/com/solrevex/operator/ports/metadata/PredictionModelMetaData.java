/*
 * Stand-in for the absent host program: the meta data of a prediction model; applied, it adds the
 * prediction of the training label and, for a nominal label, a confidence for each of its values.
 */
package com.solrevex.operator.ports.metadata;

import com.solrevex.example.Attributes;
import com.solrevex.operator.learner.PredictionModel;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.tools.Ontology;

public class PredictionModelMetaData extends ModelMetaData {

	public PredictionModelMetaData(Class<? extends PredictionModel> modelClass, ExampleSetMetaData trainingSetMetaData) {
		super(modelClass, trainingSetMetaData);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Class<? extends PredictionModel> getObjectClass() {
		return (Class<? extends PredictionModel>) super.getObjectClass();
	}

	@Override
	protected ExampleSetMetaData applyEffects(ExampleSetMetaData emd, InputPort inputPort) {
		AttributeMetaData label = getTrainingSetMetaData() == null ? null : getTrainingSetMetaData().getLabelMetaData();
		if (label == null) {
			return emd;
		}
		AttributeMetaData prediction = label.clone();
		prediction.setName(Attributes.PREDICTION_NAME + "(" + label.getName() + ")");
		prediction.setRole(Attributes.PREDICTION_NAME);
		emd.addAttribute(prediction);
		if (label.isNominal()) {
			for (String value : label.getValueSet()) {
				emd.addAttribute(new AttributeMetaData(Attributes.CONFIDENCE_NAME + "(" + value + ")", Ontology.REAL,
						Attributes.CONFIDENCE_NAME + "_" + value));
			}
		}
		return emd;
	}

	@Override
	public PredictionModelMetaData clone() {
		return (PredictionModelMetaData) super.clone();
	}
}
