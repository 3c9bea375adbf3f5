/*
 * Stand-in for the absent host program: the meta data of an example set, its attributes with their
 * roles and the number of its examples.
 */
package com.solrevex.operator.ports.metadata;

import com.solrevex.example.AttributeRole;
import com.solrevex.example.Attributes;
import com.solrevex.example.ExampleSet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ExampleSetMetaData extends MetaData {

	private List<AttributeMetaData> attributes = new ArrayList<>();
	private MDInteger numberOfExamples = new MDInteger();

	public ExampleSetMetaData() {
		super(ExampleSet.class);
	}

	/** The meta data of the attributes, with their roles, in that order. */
	public ExampleSetMetaData(List<AttributeMetaData> attributes) {
		this();
		attributes.forEach(this::addAttribute);
	}

	/** The meta data of the example set's attributes, roles and values. */
	public ExampleSetMetaData(ExampleSet exampleSet) {
		this();
		Iterator<AttributeRole> roles = exampleSet.getAttributes().allAttributeRoles();
		while (roles.hasNext()) {
			AttributeRole role = roles.next();
			addAttribute(new AttributeMetaData(role.getAttribute(), role.getSpecialName(), exampleSet));
		}
		numberOfExamples = new MDInteger(exampleSet.size());
		annotations.addAll(exampleSet.getAnnotations());
	}

	public void addAttribute(AttributeMetaData attribute) {
		attributes.add(attribute);
	}

	public void removeAttribute(AttributeMetaData attribute) {
		attributes.remove(attribute);
	}

	public List<AttributeMetaData> getAllAttributes() {
		return attributes;
	}

	/** The attribute of that name, or null. */
	public AttributeMetaData getAttributeByName(String name) {
		return attributes.stream().filter(attribute -> attribute.getName().equals(name)).findFirst().orElse(null);
	}

	/** The attribute with that special role, or null. */
	public AttributeMetaData getAttributeByRole(String role) {
		return attributes.stream().filter(attribute -> role.equals(attribute.getRole())).findFirst().orElse(null);
	}

	public AttributeMetaData getLabelMetaData() {
		return getAttributeByRole(Attributes.LABEL_NAME);
	}

	public MDInteger getNumberOfExamples() {
		return numberOfExamples;
	}

	private com.solrevex.operator.Annotations annotations = new com.solrevex.operator.Annotations();
	private SetRelation attributesRelation = SetRelation.EQUAL;

	/** The annotations of the example set. */
	public com.solrevex.operator.Annotations getAnnotations() {
		return annotations;
	}

	public int getNumberOfRegularAttributes() {
		return (int) attributes.stream().filter(attribute -> !attribute.isSpecial()).count();
	}

	/**
	 * Whether an attribute has the special role; not known (UNKNOWN) where the attributes are only a
	 * subset of the real ones.
	 */
	public MetaDataInfo hasSpecial(String role) {
		if (getAttributeByRole(role) != null) {
			return MetaDataInfo.YES;
		}
		return attributesRelation == SetRelation.EQUAL || attributesRelation == SetRelation.SUPERSET ? MetaDataInfo.NO : MetaDataInfo.UNKNOWN;
	}

	/** Takes in how the known attributes relate to the real ones; a subset or unknown one weakens it. */
	public void mergeSetRelation(SetRelation relation) {
		if (relation != attributesRelation) {
			attributesRelation = relation == SetRelation.EQUAL ? attributesRelation
					: attributesRelation == SetRelation.EQUAL ? relation : SetRelation.UNKNOWN;
		}
	}

	public void setNumberOfExamples(MDInteger numberOfExamples) {
		this.numberOfExamples = numberOfExamples;
	}

	public void setNumberOfExamples(int numberOfExamples) {
		this.numberOfExamples = new MDInteger(numberOfExamples);
	}

	/** A copy whose attributes are copies too. */
	@Override
	public ExampleSetMetaData clone() {
		ExampleSetMetaData clone = (ExampleSetMetaData) super.clone();
		clone.attributes = new ArrayList<>();
		attributes.forEach(attribute -> clone.attributes.add(attribute.clone()));
		clone.numberOfExamples = numberOfExamples.copy();
		return clone;
	}
}
