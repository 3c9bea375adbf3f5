/*
 * Stand-in for the absent host program: what is known of an attribute before the process runs, its
 * name and value type (see Ontology).
 */
package com.solrevex.operator.ports.metadata;

public class AttributeMetaData {

	private final String name;
	private final int valueType;

	public AttributeMetaData(String name, int valueType) {
		this.name = name;
		this.valueType = valueType;
	}

	public String getName() {
		return name;
	}

	public int getValueType() {
		return valueType;
	}
}
