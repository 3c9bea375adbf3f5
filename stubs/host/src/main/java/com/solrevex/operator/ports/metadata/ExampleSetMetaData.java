/*
 * Stand-in for the absent host program: the meta data of an example set.
 */
package com.solrevex.operator.ports.metadata;

import com.solrevex.example.ExampleSet;

import java.util.ArrayList;
import java.util.List;

public class ExampleSetMetaData extends MetaData {

	private final List<AttributeMetaData> attributes = new ArrayList<>();

	public ExampleSetMetaData() {
		super(ExampleSet.class);
	}

	public void addAttribute(AttributeMetaData attribute) {
		attributes.add(attribute);
	}

	public List<AttributeMetaData> getAllAttributes() {
		return attributes;
	}
}
