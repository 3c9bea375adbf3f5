/*
 * Stand-in for the absent host program: the rows that example sets are views on.
 */
package com.solrevex.example.table;

import java.io.Serializable;

import com.solrevex.example.Attribute;

public interface ExampleTable extends Serializable {

	/** The number of rows. */
	int size();

	DataRow getDataRow(int index);

	/** Adds a column for the attribute and returns its table index, which the attribute also receives. */
	int addAttribute(Attribute attribute);
}
