/*
 * Stand-in for the absent host program: an example set over chosen rows of an example table.
 */
package com.solrevex.example.set;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.solrevex.example.Attributes;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.table.DataRow;
import com.solrevex.example.table.ExampleTable;
import com.solrevex.operator.ResultObjectAdapter;

/**
 * Shows the rows in its list as examples seen through its attributes; clone shares the table and
 * row list but copies the attributes, source, annotations and user data.
 */
public class SimpleExampleSet extends ResultObjectAdapter implements ExampleSet {

	private static final long serialVersionUID = 1L;

	private final ExampleTable table;
	private final Attributes attributes;
	private final List<DataRow> rows;
	private final java.util.Map<String, Object> userData = new java.util.HashMap<>();

	/** A view on all rows of the table. */
	public SimpleExampleSet(ExampleTable table, Attributes attributes) {
		this(table, attributes, new ArrayList<>());
		for (int i = 0; i < table.size(); i++) {
			rows.add(table.getDataRow(i));
		}
	}

	protected SimpleExampleSet(ExampleTable table, Attributes attributes, List<DataRow> rows) {
		this.table = table;
		this.attributes = attributes;
		this.rows = rows;
	}

	@Override
	public Attributes getAttributes() {
		return attributes;
	}

	@Override
	public int size() {
		return rows.size();
	}

	@Override
	public Example getExample(int index) {
		return new Example(rows.get(index), attributes);
	}

	@Override
	public ExampleTable getExampleTable() {
		return table;
	}

	@Override
	public Iterator<Example> iterator() {
		return rows.stream().map(row -> new Example(row, attributes)).iterator();
	}

	@Override
	public ExampleSet clone() {
		SimpleExampleSet copy = new SimpleExampleSet(table, attributes.clone(), rows);
		copy.setSource(getSource());
		copy.getAnnotations().addAll(getAnnotations());
		copy.userData.putAll(userData);
		return copy;
	}

	@Override
	public Object getUserData(String key) {
		return userData.get(key);
	}

	@Override
	public Object setUserData(String key, Object value) {
		return userData.put(key, value);
	}
}
