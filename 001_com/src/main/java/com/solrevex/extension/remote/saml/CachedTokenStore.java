/*
 * Caches tokens per URL, returning a cached token while it reports valid and otherwise asking the
 * provider for a fresh one inside an atomic map compute. getToken wraps getTokenUnsafe and turns
 * runtime failures into logged RepositoryExceptions. disconnect drops the cached entry and calls
 * the provider's logout only when an entry existed. Because ConcurrentHashMap.compute locks the
 * entry during the provider call, concurrent callers for the same URL wait rather than fetch
 * twice.
 */
package com.solrevex.extension.remote.saml;

import com.solrevex.repository.RepositoryException;
import com.solrevex.tools.I18N;
import com.solrevex.tools.LogService;

import java.net.URL;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;

/**
 * Caches the tokens supplied by a {@link TokenProvider} per URL. A new token is only requested if there is no valid
 * cached one. Failed requests are not cached.
 */
final class CachedTokenStore implements TokenStore {

	/**
	 * Keyed by URL.toString(), so URLs whose text differs are separate entries even if they reach
	 * the same server.
	 */
	private final Map<String, Token> tokenCache = new ConcurrentHashMap<>();
	private final TokenProvider tokenProvider;

	/**
	 * Creates the token store with the given {@link TokenProvider}.
	 *
	 * @param tokenProvider
	 * 		that supplies the not yet cached tokens
	 */
	CachedTokenStore(final TokenProvider tokenProvider) {
		this.tokenProvider = tokenProvider;
	}

	private String getKeyUrl(final URL url) {
		return url.toString();
	}

	@Override
	public Token getToken(final URL url) throws RepositoryException {
		Objects.requireNonNull(url);
		LogService.getRoot().finer(() -> String.format("Looking for authn token for %s.", url));
		try {
			Token token = getTokenUnsafe(url);
			LogService.getRoot().finer(() -> String.format("Returning authn token %s.", token));
			return token;
		} catch (RuntimeException re) {
			String msg = I18N.getErrorMessage("repository.error.saml_general_failure", url);
			LogService.getRoot().log(Level.WARNING, msg, re);
			throw new RepositoryException(msg, re);
		}
	}

	private Token getTokenUnsafe(final URL url) throws RepositoryException {
		// The lambda cannot throw a checked exception, so a provider failure is stashed here and
		// rethrown once compute returns.
		AtomicReference<RepositoryException> repositoryException = new AtomicReference<>();
		Token token = tokenCache.compute(getKeyUrl(url), (k, cachedToken) -> {
			if (cachedToken != null && cachedToken.isValid()) {
				return cachedToken;
			} else {
				try {
					LogService.getRoot().fine(() -> String.format(
							"No valid cached token for %s in token store. Getting a fresh one.", k));
					Token newToken = tokenProvider.getToken(url);
					LogService.getRoot().fine(() -> String.format("Caching fresh %s token.", newToken));
					return newToken;
				} catch (RepositoryException e) {
					repositoryException.set(e);
					// Returning null also removes an expired token, so failures leave nothing
					// cached.
					return null; // callback function returns null if the mapping should be aborted
				}
			}
		});
		if (repositoryException.get() != null) {
			throw repositoryException.get();
		}
		return token;
	}

	@Override
	public void disconnect(final URL url, final boolean isGlobal) {
		LogService.getRoot()
				.finer(() -> String.format("Initiating %s disconnect from %s.", isGlobal ? "global" : "local", url));
		// A null URL is logged as a warning and ignored instead of thrown.
		if (url == null) {
			String msg = I18N.getErrorMessage("repository.error.saml_general_failure", url);
			LogService.getRoot().log(Level.WARNING, msg, new IllegalStateException(msg));
			return;
		}

		Token token = tokenCache.remove(getKeyUrl(url));
		LogService.getRoot().finer("Local token cache has been cleared.");
		// The provider logout runs only if a token was cached, so an unknown URL triggers no
		// browser logout.
		if (token != null) {
			tokenProvider.disconnect(url, isGlobal);
		}
		LogService.getRoot().fine(() -> String.format("Disconnecting from %s finished.", url));
	}
}
