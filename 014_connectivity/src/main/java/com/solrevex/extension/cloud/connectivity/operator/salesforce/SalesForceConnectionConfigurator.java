/*
 * Registers the Salesforce connection type: it binds SalesForceConnection to its type id and
 * declares the four required parameters that SalesForceConnection reads through getParameter when
 * it logs in. The URL serves as both the login endpoint and the first service endpoint.
 */
package com.solrevex.extension.cloud.connectivity.operator.salesforce;

import com.solrevex.connection.adapter.ConnectionAdapterHandler;
import com.solrevex.parameter.ParameterHandler;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypePassword;
import com.solrevex.parameter.ParameterTypeString;

import java.util.LinkedList;
import java.util.List;

public class SalesForceConnectionConfigurator extends ConnectionAdapterHandler<SalesForceConnection> {

	/**
	 * The abstract writer and SalesForceConnection.getTypeId use this same string, so changing it
	 * here alone would break the link between operators and this connection type.
	 */
	public static final String TYPE_ID = "cloud-salesforce";

	/**
	 * Parameter keys of all parameters
	 */
	protected static final String PARAMETER_USERNAME = "username";
	protected static final String PARAMETER_PASSWORD = "password";
	/**
	 * The login appends this token directly to the password, so both values are required.
	 */
	protected static final String PARAMETER_SECURITY_TOKEN = "security_token";
	protected static final String PARAMETER_URL = "url";

	public SalesForceConnectionConfigurator() {
		super("cloud_connectivity");
	}

	@Override
	public Class<SalesForceConnection> getConfigurableClass() {
		return SalesForceConnection.class;
	}

	/**
	 * Method that returns configuration parameters For a configuration object.
	 * @param handler the parameter handler
	 * @return list with parameter type objects
	 */
	@Override
	public List<ParameterType> getParameterTypes(ParameterHandler handler) {
		// create space for all parameters
		List<ParameterType> types = new LinkedList<>();
		// The password, token and URL parameters reuse this variable so that setOptional(false)
		// can be applied before each one is added.
		ParameterType type = null;

		// username
		types.add(new ParameterTypeString(PARAMETER_USERNAME, "The username to connect to Salesforce.", false));

		// password
		type = new ParameterTypePassword(PARAMETER_PASSWORD, "The password to connect to Salesforce.");
		type.setOptional(false);
		types.add(type);

		// security_token
		type = new ParameterTypePassword(PARAMETER_SECURITY_TOKEN,
				"The security token for the credentials to connect to Salesforce.");
		type.setOptional(false);
		types.add(type);

		// url
		type = new ParameterTypeString(PARAMETER_URL, "The url of the Salesforce server.",
				"https://login.salesforce.com/services/Soap/u/38.0");
		type.setOptional(false);
		types.add(type);

		return types;
	}

	@Override
	public String getTypeId() {
		return TYPE_ID;
	}

	@Override
	public String getI18NBaseKey() {
		return "cloud.salesforce";
	}

}
