/*
 * Stand-in for the absent host program: the attributes of an example set with their roles.
 * Iterating gives the regular attributes.
 */
package com.solrevex.example;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Attributes implements Iterable<Attribute>, Serializable {

	private static final long serialVersionUID = 1L;

	public static final String LABEL_NAME = "label";
	public static final String ID_NAME = "id";
	public static final String PREDICTION_NAME = "prediction";
	public static final String CONFIDENCE_NAME = "confidence";
	public static final String CLUSTER_NAME = "cluster";

	private final List<AttributeRole> roles = new ArrayList<>();

	@Override
	public Iterator<Attribute> iterator() {
		return roles.stream().filter(role -> !role.isSpecial()).map(AttributeRole::getAttribute).iterator();
	}

	/** All attributes, regular and special. */
	public Iterator<Attribute> allAttributes() {
		return roles.stream().map(AttributeRole::getAttribute).iterator();
	}

	/** The number of all attributes, regular and special. */
	public int allSize() {
		return roles.size();
	}

	public Iterator<AttributeRole> allAttributeRoles() {
		return roles.iterator();
	}

	/** The number of regular attributes. */
	public int size() {
		return (int) roles.stream().filter(role -> !role.isSpecial()).count();
	}

	public void addRegular(Attribute attribute) {
		roles.add(new AttributeRole(attribute));
	}

	/** The attribute of that name, regular or special, or {@code null}. */
	public Attribute get(String name) {
		for (AttributeRole role : roles) {
			if (role.getAttribute().getName().equals(name)) {
				return role.getAttribute();
			}
		}
		return null;
	}

	/** The role with that special name, or {@code null}. */
	public AttributeRole getRole(String specialName) {
		for (AttributeRole role : roles) {
			if (specialName.equals(role.getSpecialName())) {
				return role;
			}
		}
		return null;
	}

	public AttributeRole getRole(Attribute attribute) {
		for (AttributeRole role : roles) {
			if (role.getAttribute() == attribute) {
				return role;
			}
		}
		return null;
	}

	public Attribute getSpecial(String specialName) {
		AttributeRole role = getRole(specialName);
		return role == null ? null : role.getAttribute();
	}

	/**
	 * Gives the attribute the special role; an attribute that held the role before is removed, and
	 * an attribute not yet contained is added.
	 */
	public void setSpecialAttribute(Attribute attribute, String specialName) {
		AttributeRole previous = getRole(specialName);
		if (previous != null && previous.getAttribute() != attribute) {
			roles.remove(previous);
		}
		AttributeRole role = getRole(attribute);
		if (role == null) {
			role = new AttributeRole(attribute);
			roles.add(role);
		}
		role.setSpecial(specialName);
	}

	public boolean remove(Attribute attribute) {
		return roles.remove(getRole(attribute));
	}

	public Attribute getLabel() {
		return getSpecial(LABEL_NAME);
	}

	public Attribute getId() {
		return getSpecial(ID_NAME);
	}

	public void setLabel(Attribute label) {
		setSpecialAttribute(label, LABEL_NAME);
	}

	public void setId(Attribute id) {
		setSpecialAttribute(id, ID_NAME);
	}

	public Attribute getPredictedLabel() {
		return getSpecial(PREDICTION_NAME);
	}

	public void setPredictedLabel(Attribute predictedLabel) {
		setSpecialAttribute(predictedLabel, PREDICTION_NAME);
	}

	/** The confidence attribute of one class value of the prediction. */
	public Attribute getConfidence(String classValue) {
		return getSpecial(CONFIDENCE_NAME + "_" + classValue);
	}

	public Attribute getCluster() {
		return getSpecial(CLUSTER_NAME);
	}

	/** The roles of the regular attributes. */
	public Iterator<AttributeRole> regularAttributes() {
		return roles.stream().filter(role -> !role.isSpecial()).iterator();
	}

	/** The roles of the special attributes. */
	public Iterator<AttributeRole> specialAttributes() {
		return roles.stream().filter(AttributeRole::isSpecial).iterator();
	}

	public void add(AttributeRole role) {
		roles.add(role);
	}

	public void rename(Attribute attribute, String newName) {
		attribute.setName(newName);
	}

	/** Puts the new attribute in the old one's place and role. */
	public void replace(Attribute oldAttribute, Attribute newAttribute) {
		AttributeRole old = getRole(oldAttribute);
		AttributeRole replacement = new AttributeRole(newAttribute);
		replacement.setSpecial(old.getSpecialName());
		roles.set(roles.indexOf(old), replacement);
	}

	/** A copy with copied attributes and roles, so that a view can change them. */
	@Override
	public Attributes clone() {
		Attributes copy = new Attributes();
		for (AttributeRole role : roles) {
			AttributeRole roleCopy = new AttributeRole(role.getAttribute().clone());
			roleCopy.setSpecial(role.getSpecialName());
			copy.roles.add(roleCopy);
		}
		return copy;
	}
}
