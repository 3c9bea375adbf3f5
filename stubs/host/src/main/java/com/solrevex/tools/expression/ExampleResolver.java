/*
 * Stand-in for the absent host program: makes the attributes of an example set known to an
 * expression parser, as inputs of the category KEY_ATTRIBUTES.
 */
package com.solrevex.tools.expression;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;

public class ExampleResolver {

	public static final String KEY_ATTRIBUTES = "attributes";

	private final ExampleSet exampleSet;

	public ExampleResolver(ExampleSet exampleSet) {
		this.exampleSet = exampleSet;
	}

	/** The attribute, regular or special, of that name, or null. */
	public Attribute getAttribute(String name) {
		return exampleSet.getAttributes().get(name);
	}

	/** Each attribute, regular and special, as an input. */
	public List<FunctionInput> getAllVariables() {
		List<FunctionInput> inputs = new ArrayList<>();
		for (Iterator<Attribute> attributes = exampleSet.getAttributes().allAttributes(); attributes.hasNext();) {
			inputs.add(new FunctionInput(KEY_ATTRIBUTES, attributes.next().getName()));
		}
		return inputs;
	}
}
