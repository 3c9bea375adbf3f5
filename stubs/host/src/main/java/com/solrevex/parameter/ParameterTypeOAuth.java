/*
 * Stand-in for the absent host program: a parameter holding an OAuth access token, obtained in its
 * editor through the service's OAuth mechanism.
 */
package com.solrevex.parameter;

import com.solrevex.tools.oauth.OAuthMechanism;

public class ParameterTypeOAuth extends ParameterTypeString {

	private final OAuthMechanism oAuthMechanism;

	public ParameterTypeOAuth(String key, String description, OAuthMechanism oAuthMechanism) {
		super(key, description, true);
		this.oAuthMechanism = oAuthMechanism;
	}

	public OAuthMechanism getOAuthMechanism() {
		return oAuthMechanism;
	}
}
