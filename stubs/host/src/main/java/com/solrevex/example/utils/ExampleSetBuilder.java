/*
 * Stand-in for the absent host program: builds an example set in memory from rows of values (see
 * Example.getValue for their meaning).
 */
package com.solrevex.example.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.solrevex.example.Attribute;
import com.solrevex.example.Attributes;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.set.SimpleExampleSet;
import com.solrevex.example.table.DataRow;
import com.solrevex.example.table.MemoryExampleTable;

public class ExampleSetBuilder {

	private final List<Attribute> attributes;
	private final Map<Attribute, String> roles = new LinkedHashMap<>();
	private final List<double[]> rows = new ArrayList<>();

	ExampleSetBuilder(List<Attribute> attributes) {
		this.attributes = new ArrayList<>(attributes);
	}

	/** One value for each attribute, in the order of the attributes. */
	public ExampleSetBuilder addRow(double[] row) {
		rows.add(row.clone());
		return this;
	}

	/** The number of rows to come; the stand-in grows as rows are added. */
	public ExampleSetBuilder withExpectedSize(int size) {
		return this;
	}

	public ExampleSetBuilder withRole(Attribute attribute, String specialName) {
		roles.put(attribute, specialName);
		return this;
	}

	public ExampleSet build() {
		MemoryExampleTable table = new MemoryExampleTable(attributes);
		rows.forEach(row -> table.addDataRow(new DataRow(row)));
		Attributes result = new Attributes();
		for (Attribute attribute : attributes) {
			if (roles.containsKey(attribute)) {
				result.setSpecialAttribute(attribute, roles.get(attribute));
			} else {
				result.addRegular(attribute);
			}
		}
		return new SimpleExampleSet(table, result);
	}
}
