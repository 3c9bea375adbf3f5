/*
 * Stand-in for the absent host program: an attribute in an example set, regular or with a special
 * role such as "label".
 */
package com.solrevex.example;

import java.io.Serializable;

public class AttributeRole implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Attribute attribute;
	private String specialName;

	public AttributeRole(Attribute attribute) {
		this.attribute = attribute;
	}

	public Attribute getAttribute() {
		return attribute;
	}

	public boolean isSpecial() {
		return specialName != null;
	}

	public String getSpecialName() {
		return specialName;
	}

	public void setSpecial(String specialName) {
		this.specialName = specialName;
	}

	public void changeToRegular() {
		specialName = null;
	}
}
