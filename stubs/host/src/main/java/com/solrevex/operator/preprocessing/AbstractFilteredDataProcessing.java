/*
 * Stand-in for the absent host program: the common part of the operators that change the
 * attributes their subset selection chooses (see AttributeSubsetSelector), on a copy of the data
 * in memory.
 */
package com.solrevex.operator.preprocessing;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.tools.AttributeSubsetSelector;
import com.solrevex.parameter.ParameterType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractFilteredDataProcessing extends AbstractDataProcessing {

	private final AttributeSubsetSelector attributeSelector = new AttributeSubsetSelector(this, exampleSetInput, getFilterValueTypes());

	protected AbstractFilteredDataProcessing(OperatorDescription description) {
		super(description);
	}

	/** The value types of the attributes that can be selected. */
	protected abstract int[] getFilterValueTypes();

	/** Changes the selected attributes of the data (a copy of the input), in the order of the data, and returns the result. */
	protected abstract ExampleSet apply(ExampleSet data, List<Attribute> selected) throws OperatorException;

	@Override
	public ExampleSet apply(ExampleSet exampleSet) throws OperatorException {
		ExampleSet data = MaterializeDataInMemory.materializeExampleSet(exampleSet);
		List<Attribute> selected = new ArrayList<>();
		for (Iterator<Attribute> subset = attributeSelector.getSubset(data, false).getAttributes().allAttributes(); subset.hasNext();) {
			selected.add(data.getAttributes().get(subset.next().getName()));
		}
		return apply(data, selected);
	}

	@Override
	public List<ParameterType> getParameterTypes() {
		List<ParameterType> types = super.getParameterTypes();
		types.addAll(attributeSelector.getParameterTypes());
		return types;
	}
}
