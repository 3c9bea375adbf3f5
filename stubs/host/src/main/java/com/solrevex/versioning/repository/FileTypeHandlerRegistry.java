/*
 * Stand-in for the absent host program: the file suffixes that extensions can open from a file-based
 * repository; no part registers one, so there are none.
 */
package com.solrevex.versioning.repository;

import java.util.Collections;
import java.util.Set;

public final class FileTypeHandlerRegistry {

	private FileTypeHandlerRegistry() {}

	public static Set<String> getRegisteredSuffixes() {
		return Collections.emptySet();
	}
}
