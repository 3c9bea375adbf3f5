/*
 * Stand-in for the absent host program: the parameter that names a configured connection of one
 * type (the connection management before connection objects).
 */
package com.solrevex.tools.config;

import com.solrevex.parameter.ParameterTypeString;

public class ParameterTypeConfigurable extends ParameterTypeString {

	private final String typeId;

	public ParameterTypeConfigurable(String key, String description, String typeId) {
		super(key, description, false);
		this.typeId = typeId;
	}

	public String getTypeId() {
		return typeId;
	}
}
