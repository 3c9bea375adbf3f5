package com.solrevex.extension.modelsimulator.operator.cleansing;

import com.solrevex.example.Attribute;
import com.solrevex.example.Attributes;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.operator.preprocessing.PreprocessingModel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Fills missing values with what the training data suggests: the average for numerical and date
 * attributes, the most frequent value (the first seen on a tie) for nominal ones. Applied to data,
 * every missing value of the attributes known from training is replaced; an attribute that had no
 * value at all in training stays as it is.
 */
public class MissingValuesPreprocessingModel extends PreprocessingModel {

	private static final long serialVersionUID = 1L;

	/** The average of numerical and date attributes by name. */
	private final Map<String, Double> averages = new HashMap<>();
	/** The most frequent value of nominal attributes by name. */
	private final Map<String, String> modes = new HashMap<>();

	public MissingValuesPreprocessingModel(ExampleSet exampleSet) {
		super(exampleSet);
		Iterator<Attribute> attributes = exampleSet.getAttributes().allAttributes();
		while (attributes.hasNext()) {
			Attribute attribute = attributes.next();
			if (attribute.isNominal()) {
				int mode = (int) exampleSet.getStatistics(attribute, "mode");
				if (mode >= 0) {
					modes.put(attribute.getName(), attribute.getMapping().mapIndex(mode));
				}
			} else {
				double sum = 0;
				int count = 0;
				for (Example example : exampleSet) {
					double value = example.getValue(attribute);
					if (!Double.isNaN(value) && !Double.isInfinite(value)) {
						sum += value;
						count++;
					}
				}
				if (count > 0) {
					averages.put(attribute.getName(), sum / count);
				}
			}
		}
	}

	@Override
	public ExampleSet applyOnData(ExampleSet exampleSet) {
		Iterator<Attribute> attributes = exampleSet.getAttributes().allAttributes();
		while (attributes.hasNext()) {
			Attribute attribute = attributes.next();
			double replacement;
			if (attribute.isNominal() && modes.containsKey(attribute.getName())) {
				replacement = attribute.getMapping().mapString(modes.get(attribute.getName()));
			} else if (!attribute.isNominal() && averages.containsKey(attribute.getName())) {
				replacement = averages.get(attribute.getName());
			} else {
				continue;
			}
			for (Example example : exampleSet) {
				if (Double.isNaN(example.getValue(attribute))) {
					example.setValue(attribute, replacement);
				}
			}
		}
		return exampleSet;
	}

	@Override
	protected boolean writesIntoExistingData() {
		return true;
	}

	@Override
	public boolean isSupportingAttributeRoles() {
		return true;
	}

	@Override
	public Attributes getTargetAttributes(ExampleSet viewParent) {
		return null;
	}

	@Override
	public double getValue(Attribute targetAttribute, double value) {
		return value;
	}

	@Override
	public String getName() {
		return "Missing Processing";
	}

	@Override
	public String toResultString() {
		StringBuilder builder = new StringBuilder("Replacements of missing values:");
		averages.forEach((name, average) -> builder.append(System.lineSeparator()).append(name).append(": ").append(average));
		modes.forEach((name, mode) -> builder.append(System.lineSeparator()).append(name).append(": ").append(mode));
		return builder.toString();
	}
}
