/*
 * Stand-in for the absent host program: a service's OAuth flow as the OAuth parameter editor runs
 * it: the user opens the authorisation URL, grants access and brings back a code, which is
 * exchanged for the access token.
 */
package com.solrevex.tools.oauth;

public interface OAuthMechanism {

	/** Starts a new authorisation; the URL at which the user grants access, or null on failure. */
	String startOAuth();

	/** The access token (kept as one string) for the code, or null if it is refused. */
	String endOAuth(String code);

	/** Why the last step failed, or null. */
	String getError();
}
