package com.solrevex.extension.remote.saml;

import java.util.Date;

/**
 * A JWT token with its subject and validity.
 */
public interface Token {

	/**
	 * The default expiry threshold of tokens. When the token expires from now in a wall clock sense within this
	 * threshold, the token is considered to be invalid.
	 */
	int DEFAULT_TOKEN_EXPIRY_THRESHOLD_SECS = 5;

	/**
	 * The validity check for the token.
	 *
	 * @return true it the token is valid for a predefined threshold, false otherwise
	 */
	boolean isValid();

	/**
	 * Returns the subject of the token.
	 *
	 * @return the subject of the token
	 */
	String getSubject();

	/**
	 * Returns the expiration date of the token.
	 *
	 * @return the expiration date of the token
	 */
	Date getExpiresAt();

	/**
	 * Returns the raw String JWT token.
	 *
	 * @return the raw jwt token
	 */
	String getRawToken();

}
