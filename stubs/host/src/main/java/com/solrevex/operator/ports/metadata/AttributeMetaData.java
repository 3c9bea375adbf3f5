/*
 * Stand-in for the absent host program: what is known of an attribute before the process runs, its
 * name, value type (see Ontology) and role, the set of its nominal values or the range of its
 * numbers, and how many values are missing.
 */
package com.solrevex.operator.ports.metadata;

import com.solrevex.example.Attribute;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.tools.Ontology;
import com.solrevex.tools.math.container.Range;

import java.util.LinkedHashSet;
import java.util.Set;

public class AttributeMetaData implements Cloneable {

	private String name;
	private final int valueType;
	private String role;
	private Set<String> valueSet = new LinkedHashSet<>();
	private Range valueRange;
	private SetRelation valueSetRelation = SetRelation.UNKNOWN;
	private MDInteger numberOfMissingValues = new MDInteger();

	public AttributeMetaData(String name, int valueType) {
		this(name, valueType, null);
	}

	/** A null role makes a regular attribute. */
	public AttributeMetaData(String name, int valueType, String role) {
		this.name = name;
		this.valueType = valueType;
		this.role = role;
	}

	/** The meta data of an attribute of the example set, with the values found in its examples. */
	public AttributeMetaData(Attribute attribute, String role, ExampleSet exampleSet) {
		this(attribute.getName(), attribute.getValueType(), role);
		int missing = 0;
		double lower = Double.POSITIVE_INFINITY;
		double upper = Double.NEGATIVE_INFINITY;
		for (Example example : exampleSet) {
			double value = example.getValue(attribute);
			if (Double.isNaN(value)) {
				missing++;
			} else {
				lower = Math.min(lower, value);
				upper = Math.max(upper, value);
			}
		}
		if (attribute.isNominal()) {
			valueSet.addAll(attribute.getMapping().getValues());
		} else if (lower <= upper) {
			valueRange = new Range(lower, upper);
		}
		valueSetRelation = SetRelation.EQUAL;
		numberOfMissingValues = new MDInteger(missing);
		if (attribute.isNominal()) {
			int mostFrequent = (int) exampleSet.getStatistics(attribute, "mode");
			mode = mostFrequent < 0 ? null : attribute.getMapping().mapIndex(mostFrequent);
		} else if (lower <= upper) {
			mean = new MDReal(exampleSet.getStatistics(attribute, "average"));
		}
	}

	private MDReal mean = new MDReal();
	private String mode;

	/** The mean of a numerical attribute, unknown for others. */
	public MDReal getMean() {
		return mean;
	}

	/** The most frequent value of a nominal attribute, or null. */
	public String getMode() {
		return mode;
	}

	public String getValueTypeName() {
		return Ontology.VALUE_TYPE_NAMES[valueType];
	}

	public void setValueRange(Range range, SetRelation relation) {
		this.valueRange = range;
		this.valueSetRelation = relation;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getValueType() {
		return valueType;
	}

	public boolean isNominal() {
		return Ontology.ATTRIBUTE_VALUE_TYPE.isA(valueType, Ontology.NOMINAL);
	}

	public boolean isNumerical() {
		return Ontology.ATTRIBUTE_VALUE_TYPE.isA(valueType, Ontology.NUMERICAL);
	}

	public boolean isDateTime() {
		return Ontology.ATTRIBUTE_VALUE_TYPE.isA(valueType, Ontology.DATE_TIME);
	}

	/** The special role, or null for a regular attribute. */
	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public boolean isSpecial() {
		return role != null;
	}

	/** The known nominal values. */
	public Set<String> getValueSet() {
		return valueSet;
	}

	/** The known range of the values (milliseconds since the epoch for dates), or null. */
	public Range getValueRange() {
		return valueRange;
	}

	/** How the known value set or range relates to the real one. */
	public SetRelation getValueSetRelation() {
		return valueSetRelation;
	}

	public MDInteger getNumberOfMissingValues() {
		return numberOfMissingValues;
	}

	public void setNumberOfMissingValues(MDInteger numberOfMissingValues) {
		this.numberOfMissingValues = numberOfMissingValues;
	}

	@Override
	public AttributeMetaData clone() {
		try {
			AttributeMetaData clone = (AttributeMetaData) super.clone();
			clone.valueSet = new LinkedHashSet<>(valueSet);
			clone.numberOfMissingValues = numberOfMissingValues.copy();
			return clone;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	@Override
	public String toString() {
		return (role == null ? "" : role + " ") + name + " (" + Ontology.VALUE_TYPE_NAMES[valueType] + ")";
	}
}
