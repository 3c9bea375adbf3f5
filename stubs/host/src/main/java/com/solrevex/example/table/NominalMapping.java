/*
 * Stand-in for the absent host program: the values of a nominal attribute and their indices.
 */
package com.solrevex.example.table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NominalMapping implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<String> values = new ArrayList<>();
	private final Map<String, Integer> indices = new HashMap<>();

	/** The index of the value, which is added if it is new. */
	public int mapString(String value) {
		return indices.computeIfAbsent(value, newValue -> {
			values.add(newValue);
			return values.size() - 1;
		});
	}

	public String mapIndex(int index) {
		return values.get(index);
	}

	/** The index of the value, or -1 if it is not in the mapping. */
	public int getIndex(String value) {
		return indices.getOrDefault(value, -1);
	}

	public List<String> getValues() {
		return values;
	}

	public void clear() {
		values.clear();
		indices.clear();
	}

	/** The positive value of a binominal mapping: the second, or null if there is none. */
	public String getPositiveString() {
		return values.size() > 1 ? values.get(1) : null;
	}

	public int size() {
		return values.size();
	}
}
