/*
 * Stand-in for the absent host program: the weights a learner can give attributes, by attribute
 * name in the order they were set.
 */
package com.solrevex.example;

import com.solrevex.operator.ResultObjectAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class AttributeWeights extends ResultObjectAdapter {

	private static final long serialVersionUID = 1L;

	private final Map<String, Double> weights = new LinkedHashMap<>();

	public void setWeight(String attributeName, double weight) {
		weights.put(attributeName, weight);
	}

	/** The weight of the attribute; NaN if it has none. */
	public double getWeight(String attributeName) {
		return weights.getOrDefault(attributeName, Double.NaN);
	}

	public Collection<String> getAttributeNames() {
		return new ArrayList<>(weights.keySet());
	}

	public int size() {
		return weights.size();
	}
}
