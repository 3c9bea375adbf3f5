package com.solrevex.extension.modelsimulator.preparation.statistics;

import com.solrevex.example.Attribute;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The counts of the values of nominal attributes, in the order the values are first seen. Only
 * values that occur are counted; the mode is the most frequent and the least the least frequent
 * value, the first seen on a tie.
 */
public class NominalValueCountHandler implements Serializable {

	private static final long serialVersionUID = 1L;

	private Map<String, Map<String, Integer>> allCounts = new HashMap<>();

	NominalValueCountHandler() {
	}

	/**
	 * The per-attribute maps are replaced, never changed, by addCounts, so the copy may share them.
	 */
	NominalValueCountHandler(NominalValueCountHandler origin) {
		allCounts.putAll(origin.allCounts);
	}

	public Map<String, Integer> getValueCounts(Attribute attribute) {
		return getValueCounts(attribute.getName());
	}

	/**
	 * Returns null for an attribute that was never added or is not nominal.
	 */
	public Map<String, Integer> getValueCounts(String attributeName) {
		return allCounts.get(attributeName);
	}

	public String getMode(Attribute attribute) {
		return getMode(attribute.getName());
	}

	/**
	 * The most frequent value, null if there is none.
	 */
	public String getMode(String attributeName) {
		return find(attributeName, true);
	}

	public int getModeCount(Attribute attribute) {
		return count(attribute.getName(), getMode(attribute));
	}

	public String getLeast(Attribute attribute) {
		return getLeast(attribute.getName());
	}

	/**
	 * The least frequent value, null if there is none.
	 */
	public String getLeast(String attributeName) {
		return find(attributeName, false);
	}

	public int getLeastCount(Attribute attribute) {
		return count(attribute.getName(), getLeast(attribute));
	}

	/**
	 * The number of non-missing values, the sum of the counts.
	 */
	public int getNonMissingSize(String attributeName) {
		Map<String, Integer> counts = allCounts.get(attributeName);
		return counts == null ? 0 : counts.values().stream().mapToInt(Integer::intValue).sum();
	}

	private String find(String attributeName, boolean most) {
		Map<String, Integer> counts = allCounts.get(attributeName);
		String found = null;
		if (counts != null) {
			for (Map.Entry<String, Integer> entry : counts.entrySet()) {
				if (found == null || (most ? entry.getValue() > counts.get(found) : entry.getValue() < counts.get(found))) {
					found = entry.getKey();
				}
			}
		}
		return found;
	}

	private int count(String attributeName, String value) {
		return value == null ? 0 : allCounts.get(attributeName).get(value);
	}

	void addCounts(ExampleSet exampleSet, Attribute attribute) {
		if (exampleSet == null || attribute == null) {
			return;
		}
		if (!attribute.isNominal()) {
			allCounts.remove(attribute.getName());
			return;
		}
		Map<String, Integer> counts = new LinkedHashMap<>();
		for (Example example : exampleSet) {
			double value = example.getValue(attribute);
			if (!Double.isNaN(value)) {
				counts.merge(attribute.getMapping().mapIndex((int) value), 1, Integer::sum);
			}
		}
		allCounts.put(attribute.getName(), counts);
	}

	void clear() {
		allCounts.clear();
	}
}
