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

	public AttributeWeights() {}

	/** Weights for the attributes of the example set (not set yet). */
	public AttributeWeights(ExampleSet exampleSet) {}

	/** Divides the weights by the largest absolute weight, so they lie in [-1, 1]. */
	public void normalize() {
		double max = weights.values().stream().mapToDouble(Math::abs).filter(w -> !Double.isNaN(w)).max().orElse(0);
		if (max > 0) {
			weights.replaceAll((name, weight) -> weight / max);
		}
	}

	/**
	 * Orders the weights increasing (direction 1) or decreasing (-1), by their value (sort type 0)
	 * or their absolute value (1).
	 */
	public void sort(int direction, int sortType) {
		java.util.List<Map.Entry<String, Double>> entries = new ArrayList<>(weights.entrySet());
		entries.sort((a, b) -> direction * Double.compare(sortType == 1 ? Math.abs(a.getValue()) : a.getValue(),
				sortType == 1 ? Math.abs(b.getValue()) : b.getValue()));
		weights.clear();
		entries.forEach(entry -> weights.put(entry.getKey(), entry.getValue()));
	}
}
