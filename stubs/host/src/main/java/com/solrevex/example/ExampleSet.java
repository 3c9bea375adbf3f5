/*
 * Stand-in for the absent host program: a view on the rows of an example table through a set of
 * attributes with roles.
 */
package com.solrevex.example;

import com.solrevex.example.table.ExampleTable;
import com.solrevex.operator.ResultObject;

public interface ExampleSet extends ResultObject, Iterable<Example> {

	Attributes getAttributes();

	/** The number of examples. */
	int size();

	Example getExample(int index);

	ExampleTable getExampleTable();

	/** A view on the same rows with copied attributes, whose roles and names can change freely. */
	ExampleSet clone();
}
