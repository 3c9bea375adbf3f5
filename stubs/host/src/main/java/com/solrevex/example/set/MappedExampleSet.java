/*
 * Stand-in for the absent host program: a view on the examples of another example set at the given
 * positions, in that order.
 */
package com.solrevex.example.set;

import java.util.ArrayList;
import java.util.List;

import com.solrevex.example.ExampleSet;
import com.solrevex.example.table.DataRow;

public class MappedExampleSet extends SimpleExampleSet {

	private static final long serialVersionUID = 1L;

	public MappedExampleSet(ExampleSet parent, int[] mapping) {
		super(parent.getExampleTable(), parent.getAttributes().clone(), rowsAt(parent, mapping));
		getAnnotations().addAll(parent.getAnnotations());
	}

	private static List<DataRow> rowsAt(ExampleSet parent, int[] mapping) {
		List<DataRow> rows = new ArrayList<>(mapping.length);
		for (int index : mapping) {
			rows.add(parent.getExample(index).getDataRow());
		}
		return rows;
	}
}
