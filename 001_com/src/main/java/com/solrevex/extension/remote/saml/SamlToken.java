package com.solrevex.extension.remote.saml;

import com.auth0.jwt.JWT;
import com.auth0.jwt.exceptions.JWTDecodeException;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.solrevex.repository.RepositoryException;
import com.solrevex.tools.I18N;

import java.net.URL;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;

/**
 * Extracts the token validity and subject out for the given raw JWT token.
 */
class SamlToken implements Token {

	private final URL baseUrl;
	private final String rawToken;
	private final DecodedJWT token;

	/**
	 * Creates a new SamlToken object from the given token string.
	 *
	 * @param baseUrl
	 *        base URL of the repository from which the token should be used
	 * @param rawToken
	 *        the raw jwt token string
	 * @throws RepositoryException
	 *        if the creation of the token object failed
	 */
	public SamlToken(final URL baseUrl, final String rawToken) throws RepositoryException {
		this.baseUrl = baseUrl;
		this.rawToken = rawToken;
		// Creation fails with a RepositoryException, so every SamlToken has a non-blank subject
		// and a non-null expiry that is beyond the threshold.
		this.token = buildAndVerify(rawToken);
	}

	private static DecodedJWT buildAndVerify(final String rawToken) throws RepositoryException {
		if (StringUtils.isBlank(rawToken)) {
			throw new RepositoryException(I18N.getErrorMessage("repository.error.saml.no_jwt_token"));
		}
		try {
			// Decode failures arrive as JWTDecodeException and are mapped to a RepositoryException
			// below.
			DecodedJWT token = JWT.decode(rawToken);
			if (StringUtils.isBlank(token.getSubject())) {
				throw new RepositoryException(I18N.getErrorMessage("repository.error.saml.jwt_token_no_subject"));
			}
			if (token.getExpiresAt() == null) {
				throw new RepositoryException(I18N.getErrorMessage("repository.error.saml.jwt_token_no_expiration"));
			}
			// The same threshold rule as isValid(), so a token that would be stale on its first
			// use is rejected at creation.
			if (!isValid(token.getExpiresAt())) {
				throw new RepositoryException(I18N.getErrorMessage("repository.error.saml.jwt_token_already_expired"));
			}
			return token;
		} catch (JWTDecodeException je) {
			throw new RepositoryException(I18N.getErrorMessage("repository.error.saml.invalid_jwt_token"), je);
		}
	}

	@Override
	public boolean isValid() {
		return isValid(getExpiresAt());
	}

	/**
	 * Checks whether the given {@code expiry} is far enough in the future, i.e. more than
	 * {@link #DEFAULT_TOKEN_EXPIRY_THRESHOLD_SECS} seconds from now.
	 *
	 * @param expiry
	 * 		the expiry date
	 * @return true if the expiry date is sufficiently in the future
	 */
	private static boolean isValid(final Date expiry) {
		// Now is truncated to whole seconds. Example: now 10:00:00.7 becomes 10:00:00 and the
		// threshold is 5, so only an expiry after 10:00:05 is valid. An expiry of exactly 10:00:05
		// is invalid.
		Instant now = Instant.now().truncatedTo(ChronoUnit.SECONDS);
		return expiry.after(Date.from(now.plusSeconds(DEFAULT_TOKEN_EXPIRY_THRESHOLD_SECS)));
	}

	@Override
	public String getSubject() {
		return token.getSubject();
	}

	@Override
	public Date getExpiresAt() {
		return token.getExpiresAt();
	}

	@Override
	public String getRawToken() {
		return rawToken;
	}

	@Override
	public String toString() {
		// getExpiresAt() cannot be null here because the constructor rejects tokens without an
		// expiry.
		return String.format("JWT token (repository url:%s, subject:%s, expires at:%s)", baseUrl, getSubject(), getExpiresAt().toString());
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}

		if (!(o instanceof SamlToken)) {
			return false;
		}

		SamlToken samlToken = (SamlToken) o;
		// Equality and hash use only the raw token string and ignore the base URL. rawToken is
		// non-null because blank input is rejected.
		return rawToken.equals(samlToken.rawToken);
	}

	@Override
	public int hashCode() {
		return Objects.hash(rawToken);
	}
}
