/*
 * Stand-in for the absent host program: the repositories of the program. The stand-in only notes
 * the sample repositories that extensions register; it holds no repository of its own.
 */
package com.solrevex.repository;

import java.util.LinkedHashMap;
import java.util.Map;

public final class RepositoryManager {

	private static final Map<String, String> EXTENSION_SAMPLES = new LinkedHashMap<>();

	private RepositoryManager() {}

	/** Registers an extension's sample repository, a resource folder, under the name shown to the user. */
	public static synchronized void registerExtensionSamples(String resourceFolder, String displayName) {
		EXTENSION_SAMPLES.put(resourceFolder, displayName);
	}

}
