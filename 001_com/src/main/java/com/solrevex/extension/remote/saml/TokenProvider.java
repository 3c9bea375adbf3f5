package com.solrevex.extension.remote.saml;

import com.solrevex.repository.RepositoryException;

import java.net.URL;

/**
 * Interface to the respective token provider. This is used together with a {@link TokenStore}.
 */
interface TokenProvider {

	/**
	 * Gets a new token from the given URL via an SSO dialog. This method may show dialogs requiring user input to
	 * complete the authentication.
	 */
	Token getToken(final URL url) throws RepositoryException;

	/**
	 * Disconnects from the given URL. It either logs out from the repository (removes the session) or from the whole
	 * SAML IDP.
	 */
	void disconnect(final URL url, final boolean isGlobal);
}
