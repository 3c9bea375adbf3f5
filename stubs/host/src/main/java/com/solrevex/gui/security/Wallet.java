/*
 * Stand-in for the absent host program: the user's saved credentials, kept by ID (e.g. a repository
 * alias) and URL. The stand-in keeps them for the run only; saveCache writes nothing.
 */
package com.solrevex.gui.security;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Wallet {

	private static final Wallet INSTANCE = new Wallet();

	private final Map<String, UserCredential> entries = new ConcurrentHashMap<>();

	private Wallet() {}

	public static Wallet getInstance() {
		return INSTANCE;
	}

	private static String key(String id, String url) {
		return id + '\n' + url;
	}

	public void registerCredentials(String id, UserCredential credential) {
		entries.put(key(id, credential.getURL()), credential);
	}

	/** The credentials for the ID and URL, or null. */
	public UserCredential getEntry(String id, String url) {
		return entries.get(key(id, url));
	}

	public void removeEntry(String id, String url) {
		entries.remove(key(id, url));
	}

	/** Saves the credentials; the stand-in keeps them in memory only. */
	public void saveCache() {
		// nothing is written
	}
}
