package com.solrevex.extension.remote.saml;

import com.solrevex.SolreVex;
import com.solrevex.extension.remote.saml.ui.SamlAuthenticationDialog;
import com.solrevex.repository.RepositoryException;

import java.net.URL;

/**
 * Gets new JWT tokens via SSO dialogs.
 */
class SamlTokenProvider implements TokenProvider {
	/**
	 * Gets a new token from the given URL via an SSO dialog. This method may show dialogs requiring user input to
	 * complete the authentication.
	 */
	@Override
	public Token getToken(final URL url) throws RepositoryException {
		// This unchecked exception is wrapped into a RepositoryException by
		// CachedTokenStore.getToken.
		if (SolreVex.getExecutionMode().isHeadless()) {
			throw new IllegalStateException("Enterprise SSO authentication only works in GUI mode");
		}

		String rawToken = SamlAuthenticationDialog.getJWT(url);
		return new SamlToken(url, rawToken);
	}

	/**
	 * Disconnects from the given URL. It either logs out from the repository (removes the session) or from the whole
	 * SAML IDP.
	 */
	@Override
	public void disconnect(final URL url, final boolean isGlobal) {
		// Here the exception goes straight to the caller, because CachedTokenStore.disconnect does
		// not catch it.
		if (SolreVex.getExecutionMode().isHeadless()) {
			throw new IllegalStateException("Enterprise SSO authentication only works in GUI mode");
		}

		SamlAuthenticationDialog.samlLogout(url, isGlobal);
	}
}
