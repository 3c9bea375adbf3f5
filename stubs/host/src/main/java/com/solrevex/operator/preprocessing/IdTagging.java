/*
 * Stand-in for the absent host program: the operator that adds the integer attribute "id" with the
 * role id, numbering the examples from 1 (an id attribute there was before gives way). Ports:
 * "example set input"; "example set output" and "original". Turbo Prep creates it by class.
 */
package com.solrevex.operator.preprocessing;

import com.solrevex.example.Attribute;
import com.solrevex.example.Attributes;
import com.solrevex.example.ExampleSet;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.tools.Ontology;

public class IdTagging extends AbstractDataProcessing {

	public IdTagging(OperatorDescription description) {
		super(description);
	}

	@Override
	public ExampleSet apply(ExampleSet exampleSet) {
		ExampleSet data = MaterializeDataInMemory.materializeExampleSet(exampleSet);
		Attribute id = createAttribute(data, Attributes.ID_NAME, Ontology.INTEGER);
		for (int row = 0; row < data.size(); row++) {
			data.getExample(row).setValue(id, row + 1);
		}
		data.getAttributes().setId(id);
		return data;
	}
}
