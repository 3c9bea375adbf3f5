/*
 * Preprocessing model that records, when constructed, the value texts observed for each nominal
 * attribute in the training set. When applied, it replaces any value outside that recorded set
 * with missing, changing the given data in place. Values are matched by attribute name and value
 * text, not by mapping index, so data whose mapping is ordered differently is compared correctly.
 * getValue passes values through unchanged, and getTargetAttributes returns null.
 */
package com.solrevex.extension.modelsimulator.operator.cleansing;

import com.solrevex.example.Attribute;
import com.solrevex.example.Attributes;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.operator.preprocessing.PreprocessingModel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Remembers the values each nominal attribute had in the training data. Applied to data, it sets
 * the values of those attributes that were not seen in training to missing. Attributes unknown to
 * the model are left as they are.
 */
public class KnownValuesModel extends PreprocessingModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Maps attribute name to the value texts seen in training; an attribute that had only missing
	 * values gets an empty set, so every value it has later becomes missing.
	 */
	private final Map<String, Set<String>> knownValues = new HashMap<>();

	public KnownValuesModel(ExampleSet exampleSet) {
		super(exampleSet);
		Iterator<Attribute> attributes = exampleSet.getAttributes().allAttributes();
		while (attributes.hasNext()) {
			Attribute attribute = attributes.next();
			if (attribute.isNominal()) {
				Set<String> values = new HashSet<>();
				for (Example example : exampleSet) {
					double value = example.getValue(attribute);
					if (!Double.isNaN(value)) {
						// The text is stored rather than the index, so later data is compared by
						// text.
						values.add(attribute.getMapping().mapIndex((int) value));
					}
				}
				knownValues.put(attribute.getName(), values);
			}
		}
	}

	@Override
	public ExampleSet applyOnData(ExampleSet exampleSet) {
		Iterator<Attribute> attributes = exampleSet.getAttributes().allAttributes();
		while (attributes.hasNext()) {
			Attribute attribute = attributes.next();
			Set<String> values = knownValues.get(attribute.getName());
			// The name must be known and the attribute must still be nominal, so a numeric
			// attribute with a learned name is skipped.
			if (values != null && attribute.isNominal()) {
				for (Example example : exampleSet) {
					double value = example.getValue(attribute);
					// For example, after training on basic and premium, a row with gold is set to
					// NaN, while a row that is already missing stays as it is.
					if (!Double.isNaN(value) && !values.contains(attribute.getMapping().mapIndex((int) value))) {
						example.setValue(attribute, Double.NaN);
					}
				}
			}
		}
		// Returns the same, now modified, set, in line with writesIntoExistingData returning true.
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
		return "Known Values";
	}

	@Override
	public String toResultString() {
		// For example, two learned attributes print as Known values of 2 nominal attribute(s),
		// followed by the name set in HashMap order.
		return "Known values of " + knownValues.size() + " nominal attribute(s): " + knownValues.keySet();
	}
}
