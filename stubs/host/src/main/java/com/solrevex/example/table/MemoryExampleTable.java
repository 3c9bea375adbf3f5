/*
 * Stand-in for the absent host program: an example table held in memory.
 */
package com.solrevex.example.table;

import java.util.ArrayList;
import java.util.List;

import com.solrevex.example.Attribute;

/**
 * Gives each added attribute the next column index from 0 and keeps rows as added.
 */
public class MemoryExampleTable implements ExampleTable {

	private static final long serialVersionUID = 1L;

	private int numberOfColumns;
	private final List<DataRow> rows = new ArrayList<>();

	public MemoryExampleTable(List<Attribute> attributes) {
		attributes.forEach(this::addAttribute);
	}

	@Override
	public int size() {
		return rows.size();
	}

	@Override
	public DataRow getDataRow(int index) {
		return rows.get(index);
	}

	@Override
	public int addAttribute(Attribute attribute) {
		attribute.setTableIndex(numberOfColumns);
		return numberOfColumns++;
	}

	public void addDataRow(DataRow row) {
		rows.add(row);
	}
}
