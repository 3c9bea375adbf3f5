package com.solrevex.extension.remote.saml;

import com.solrevex.repository.RepositoryException;

import java.net.URL;

/**
 * Interface to the respective token store.
 */
public interface TokenStore {

	/**
	 * Global store for tokens.
	 */
	TokenStore INSTANCE = new CachedTokenStore(new SamlTokenProvider());

	/**
	 * Gets a token either from the store or a fresh one from the {@link TokenProvider}.
	 *
	 * @param url
	 * 		for which an SSO token should be provided
	 * @return returns or reuses a new token
	 * @throws RepositoryException
	 * 		if the token provider got into a problem
	 */
	Token getToken(final URL url) throws RepositoryException;

	/**
	 * Disconnects from the given URL. It either logs out from the repository (removes the session) or from the whole
	 * SAML IDP.
	 */
	void disconnect(final URL url, final boolean isGlobal);
}
