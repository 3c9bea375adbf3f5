/*
 * Records, per attribute name, the count an example set reports under its "unknown" statistic;
 * addMissing fills the map, getMissing reads it, and the copy constructor copies every entry into
 * a new map.
 */
package com.solrevex.extension.modelsimulator.preparation.statistics;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MissingHandler implements Serializable {

	private static final long serialVersionUID = 3147789882401241967L;
	
	private Map<String, Integer> missingCounts = new HashMap<String, Integer>();

	MissingHandler() {
	}
	
	MissingHandler(MissingHandler origin) {
		for (Map.Entry<String, Integer> entry : origin.missingCounts.entrySet()) {
			this.missingCounts.put(entry.getKey(), entry.getValue());
		}
	}
	
	public int getMissing(Attribute attribute) {
		return getMissing(attribute.getName());
	}
	
	/**
	 * For a name with no stored count the map returns null, and unboxing it to int throws
	 * NullPointerException.
	 */
	public int getMissing(String attributeName) {
		return missingCounts.get(attributeName);
	}

	void addMissing(ExampleSet exampleSet, Attribute attribute) {
		if (exampleSet == null || attribute == null) {
			return;
		}

		// The statistic comes back as a double and is truncated to int; null arguments leave the
		// map unchanged.
		int count = (int) exampleSet.getStatistics(attribute, "unknown");
		missingCounts.put(attribute.getName(), count);
	}

	void clear() {
		missingCounts.clear();
	}
}
