package com.solrevex.extension.cloud.connectivity.parameter;

import com.solrevex.parameter.ParameterTypeString;

/**
 * The URL of a Zapier web hook.
 */
public class ParameterTypeZapierURL extends ParameterTypeString {

	public ParameterTypeZapierURL(String key, String description, boolean optional) {
		super(key, description, optional);
	}
}
