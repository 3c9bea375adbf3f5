package com.solrevex.extension.cloud.connectivity.parameter;

import com.solrevex.parameter.ParameterTypeString;

/**
 * The SOQL query parameter of the Salesforce reader.
 */
public class ParameterTypeSalesForceQuery extends ParameterTypeString {

	public ParameterTypeSalesForceQuery(String key, String description, boolean optional) {
		super(key, description, optional);
	}
}
