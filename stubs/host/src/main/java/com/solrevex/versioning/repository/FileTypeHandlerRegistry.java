/*
 * Stand-in for the absent host program: the file suffixes that extensions can open from a file-based
 * repository (none are registered in the stand-in unless an extension does).
 */
package com.solrevex.versioning.repository;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class FileTypeHandlerRegistry {

	private static final Set<String> SUFFIXES = ConcurrentHashMap.newKeySet();

	private FileTypeHandlerRegistry() {}

	public static void register(String suffix) {
		SUFFIXES.add(suffix);
	}

	public static Set<String> getRegisteredSuffixes() {
		return SUFFIXES;
	}
}
