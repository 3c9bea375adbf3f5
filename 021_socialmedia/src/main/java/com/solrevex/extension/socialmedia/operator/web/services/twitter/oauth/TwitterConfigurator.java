/*
 * Defines the Twitter connection type: it reports TwitterConnection as the class it configures,
 * along with a type id and an i18n base key. It declares one required OAuth access-token
 * parameter. TwitterConnection later reads that parameter to build its Twitter API client.
 */
package com.solrevex.extension.socialmedia.operator.web.services.twitter.oauth;

import com.solrevex.connection.adapter.ConnectionAdapterHandler;
import com.solrevex.parameter.ParameterHandler;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeOAuth;
import com.solrevex.tools.I18N;

import java.util.LinkedList;
import java.util.List;

/**
 * Configurator for {@link TwitterConnection}.
 */
public class TwitterConfigurator extends ConnectionAdapterHandler<TwitterConnection> {

	public static final String TYPE_ID = "twitter";
	public static final String I18N_BASE_KEY = "twitter";

	/**
	 * TwitterConnection.getTwitterApi looks up the token under this same key, so renaming it
	 * changes where the connection reads from.
	 */
	public static final String PARAMETER_ACCESS_TOKEN = "access_token";
	public static final String FULL_PARAMETER_ACCESS_TOKEN = "basic." + PARAMETER_ACCESS_TOKEN;

	public TwitterConfigurator() {
		super("social_media");
	}

	@Override
	public Class<TwitterConnection> getConfigurableClass() {
		return TwitterConnection.class;
	}

	@Override
	public String getTypeId() {
		return TYPE_ID;
	}

	@Override
	public String getI18NBaseKey() {
		return I18N_BASE_KEY;
	}

	@Override
	public List<ParameterType> getParameterTypes(ParameterHandler parameterHandler) {
		// A fresh list is built on each call, holding only the access-token parameter.
		List<ParameterType> parameterTypes = new LinkedList<>();

		ParameterType accessToken = new ParameterTypeOAuth(PARAMETER_ACCESS_TOKEN,
				I18N.getMessage(I18N.getGUIBundle(), "gui.parameter.twitter.access_token.message"),
				new TwitterOAuth());
		// Marked required because the token is the only input the connection uses to create its
		// API client.
		accessToken.setOptional(false);
		parameterTypes.add(accessToken);

		return parameterTypes;
	}
}
