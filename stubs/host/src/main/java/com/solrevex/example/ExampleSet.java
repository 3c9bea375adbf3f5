/*
 * Stand-in for the absent host program: a view on the rows of an example table through a set of
 * attributes with roles.
 */
package com.solrevex.example;

import com.solrevex.example.table.ExampleTable;
import com.solrevex.operator.ResultObject;

public interface ExampleSet extends ResultObject, Iterable<Example>, com.solrevex.adaption.belt.IODataTable {

	Attributes getAttributes();

	/** The number of examples. */
	int size();

	Example getExample(int index);

	ExampleTable getExampleTable();

	/** A view on the same rows with copied attributes, whose roles and names can change freely. */
	ExampleSet clone();

	/**
	 * A statistic of the attribute over all examples, computed when asked: "average", "minimum",
	 * "maximum", "unknown" (the number of missing values), and for nominal attributes "mode" and
	 * "least" (the mapping index of the most and least frequent value, the first seen on a tie; -1
	 * if all are missing). NaN for another name or where nothing is counted.
	 */
	default double getStatistics(Attribute attribute, String statisticsName) {
		if ("unknown".equals(statisticsName)) {
			int missing = 0;
			for (Example example : this) {
				missing += Double.isNaN(example.getValue(attribute)) ? 1 : 0;
			}
			return missing;
		}
		if (attribute.isNominal() && ("mode".equals(statisticsName) || "least".equals(statisticsName))) {
			java.util.Map<Integer, Integer> counts = new java.util.LinkedHashMap<>();
			for (Example example : this) {
				double value = example.getValue(attribute);
				if (!Double.isNaN(value)) {
					counts.merge((int) value, 1, Integer::sum);
				}
			}
			int best = -1;
			for (java.util.Map.Entry<Integer, Integer> entry : counts.entrySet()) {
				if (best < 0 || ("mode".equals(statisticsName) ? entry.getValue() > counts.get(best) : entry.getValue() < counts.get(best))) {
					best = entry.getKey();
				}
			}
			return best;
		}
		double sum = 0;
		double minimum = Double.POSITIVE_INFINITY;
		double maximum = Double.NEGATIVE_INFINITY;
		int count = 0;
		for (Example example : this) {
			double value = example.getValue(attribute);
			if (!Double.isNaN(value)) {
				sum += value;
				minimum = Math.min(minimum, value);
				maximum = Math.max(maximum, value);
				count++;
			}
		}
		if (count == 0 || attribute.isNominal()) {
			return Double.NaN;
		}
		switch (statisticsName) {
			case "average":
				return sum / count;
			case "minimum":
				return minimum;
			case "maximum":
				return maximum;
			default:
				return Double.NaN;
		}
	}

	/** With "count", the number of examples whose nominal value is the parameter. */
	default double getStatistics(Attribute attribute, String statisticsName, String parameter) {
		if (!"count".equals(statisticsName) || !attribute.isNominal()) {
			return Double.NaN;
		}
		int index = attribute.getMapping().getIndex(parameter);
		int count = 0;
		for (Example example : this) {
			count += index >= 0 && example.getValue(attribute) == index ? 1 : 0;
		}
		return count;
	}

	/** Statistics are computed when asked, so there is nothing to recalculate. */
	default void recalculateAllAttributeStatistics() {}

	default void recalculateAttributeStatistics(Attribute attribute) {}

	/** A value the program stored with the data under the key, or null. */
	default Object getUserData(String key) {
		return null;
	}

	/** Stores a value with the data; example sets that keep none ignore it. */
	default Object setUserData(String key, Object value) {
		return null;
	}
}
