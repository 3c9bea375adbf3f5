package com.solrevex.extension.modelsimulator.preparation.statistics;

import com.solrevex.example.Attribute;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Minimum, maximum, average and standard deviation of the numerical and date attributes, over their
 * non-missing values. The deviation is the sample deviation (divisor n - 1; 0 for a single value).
 * All four are NaN where an attribute has no value.
 */
public class NumericalStatisticsHandler implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Types of numerical statistics
	 */
	public enum Type {
		MIN, MAX, AVG, STD_DEV
	}

	private Map<String, Map<Type, Double>> allStatistics = new HashMap<>();

	NumericalStatisticsHandler() {
	}

	/**
	 * The per-attribute maps are replaced, never changed, by addStatistics, so the copy may share
	 * them.
	 */
	NumericalStatisticsHandler(NumericalStatisticsHandler origin) {
		allStatistics.putAll(origin.allStatistics);
	}

	public Map<Type, Double> getStatistics(Attribute attribute) {
		return getStatistics(attribute.getName());
	}

	/**
	 * Returns null for an attribute that was never added or is neither numerical nor a date.
	 */
	public Map<Type, Double> getStatistics(String attributeName) {
		return allStatistics.get(attributeName);
	}

	void addStatistics(ExampleSet exampleSet, Attribute attribute) {
		if (exampleSet == null || attribute == null) {
			return;
		}
		if (!attribute.isNumerical() && !attribute.isDateTime()) {
			allStatistics.remove(attribute.getName());
			return;
		}
		double min = Double.POSITIVE_INFINITY;
		double max = Double.NEGATIVE_INFINITY;
		double sum = 0;
		double squaredSum = 0;
		int count = 0;
		for (Example example : exampleSet) {
			double value = example.getValue(attribute);
			if (!Double.isNaN(value)) {
				min = Math.min(min, value);
				max = Math.max(max, value);
				sum += value;
				squaredSum += value * value;
				count++;
			}
		}
		Map<Type, Double> values = new EnumMap<>(Type.class);
		if (count == 0) {
			for (Type type : Type.values()) {
				values.put(type, Double.NaN);
			}
		} else {
			double average = sum / count;
			double variance = count > 1 ? Math.max(0, (squaredSum - count * average * average) / (count - 1)) : 0;
			values.put(Type.MIN, min);
			values.put(Type.MAX, max);
			values.put(Type.AVG, average);
			values.put(Type.STD_DEV, Math.sqrt(variance));
		}
		allStatistics.put(attribute.getName(), values);
	}

	void clear() {
		allStatistics.clear();
	}
}
