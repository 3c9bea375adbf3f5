package com.solrevex.extension.cloud.connectivity.operator.dropbox;

import com.solrevex.connection.adapter.ConnectionAdapterHandler;
import com.solrevex.parameter.ParameterHandler;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypePassword;

import java.util.LinkedList;
import java.util.List;

/**
 * Declares the parameter that DropboxConnection reads: the access token of the Dropbox account.
 */
public class DropboxConnectionConfigurator extends ConnectionAdapterHandler<DropboxConnection> {

	/** Must match the "cloud-dropbox" key used by the reader's and writer's connection parameters. */
	public static final String TYPE_ID = "cloud-dropbox";
	public static final String PARAMETER_ACCESS_TOKEN = "access_token";

	public DropboxConnectionConfigurator() {
		super("cloud_connectivity");
	}

	@Override
	public Class<DropboxConnection> getConfigurableClass() {
		return DropboxConnection.class;
	}

	@Override
	public List<ParameterType> getParameterTypes(ParameterHandler handler) {
		List<ParameterType> types = new LinkedList<>();
		ParameterType type = new ParameterTypePassword(PARAMETER_ACCESS_TOKEN, "The access token of the Dropbox account.");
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
		return "cloud.dropbox";
	}
}
