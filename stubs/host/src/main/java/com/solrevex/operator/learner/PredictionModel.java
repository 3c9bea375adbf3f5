/*
 * Stand-in for the absent host program: a model that predicts the label of its training data. apply
 * adds the attribute "prediction(label)" with the prediction role and, for a nominal label, one
 * "confidence(value)" attribute with the role "confidence_value" for each label value, then lets
 * the model fill them.
 */
package com.solrevex.operator.learner;

import com.solrevex.example.Attribute;
import com.solrevex.example.Attributes;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.table.AttributeFactory;
import com.solrevex.operator.AbstractModel;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.UserError;
import com.solrevex.tools.Ontology;

public abstract class PredictionModel extends AbstractModel {

	private static final long serialVersionUID = 1L;

	protected PredictionModel(ExampleSet trainingExampleSet) {
		super(trainingExampleSet);
	}

	/**
	 * The options say how data the model is applied to must match the training attributes; the
	 * stand-in checks no match.
	 */
	protected PredictionModel(ExampleSet trainingExampleSet, com.solrevex.example.set.ExampleSetUtilities.SetsCompareOption setsCompareOption,
			com.solrevex.example.set.ExampleSetUtilities.TypesCompareOption typesCompareOption) {
		this(trainingExampleSet);
	}

	/** Writes the predictions (and confidences) into the example set, which already holds their attributes. */
	public abstract ExampleSet performPrediction(ExampleSet exampleSet, Attribute predictedLabel) throws OperatorException;

	/** The label attribute of the training data. */
	public Attribute getLabel() {
		return getTrainingHeader().getAttributes().getLabel();
	}

	@Override
	public ExampleSet apply(ExampleSet testSet) throws OperatorException {
		Attribute label = getLabel();
		if (label == null) {
			throw new UserError(null, "missing_label_attribute");
		}
		ExampleSet result = testSet.clone();
		Attributes attributes = result.getAttributes();
		Attribute predictedLabel = AttributeFactory.createAttribute(Attributes.PREDICTION_NAME + "(" + label.getName() + ")",
				label.getValueType());
		result.getExampleTable().addAttribute(predictedLabel);
		attributes.setPredictedLabel(predictedLabel);
		if (label.isNominal()) {
			for (String value : label.getMapping().getValues()) {
				predictedLabel.getMapping().mapString(value);
				Attribute confidence = AttributeFactory.createAttribute(Attributes.CONFIDENCE_NAME + "(" + value + ")",
						Ontology.REAL);
				result.getExampleTable().addAttribute(confidence);
				attributes.setSpecialAttribute(confidence, Attributes.CONFIDENCE_NAME + "_" + value);
			}
		}
		return performPrediction(result, predictedLabel);
	}
}
