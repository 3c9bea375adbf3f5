/*
 * Stand-in for the absent host program: supplies the token (a JWT) that authenticates git calls.
 */
package com.solrevex.versioning.repository;

import java.util.function.Supplier;

public class RepositoryAuthenticator {

	/** No authentication. */
	public static final RepositoryAuthenticator NONE = new RepositoryAuthenticator(() -> null);

	private final Supplier<String> jwtSupplier;

	public RepositoryAuthenticator(Supplier<String> jwtSupplier) {
		this.jwtSupplier = jwtSupplier;
	}

	/** The token, or null for none. */
	public Supplier<String> getJwtSupplier() {
		return jwtSupplier;
	}
}
