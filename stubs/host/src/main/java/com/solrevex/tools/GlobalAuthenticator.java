/*
 * Stand-in for the absent host program: the program's authenticator for web connections. The
 * stand-in keeps no proxy or server passwords, so it answers no request.
 */
package com.solrevex.tools;

import java.net.Authenticator;

public final class GlobalAuthenticator extends Authenticator {

	private static final GlobalAuthenticator INSTANCE = new GlobalAuthenticator();

	private GlobalAuthenticator() {}

	public static GlobalAuthenticator getInstance() {
		return INSTANCE;
	}
}
