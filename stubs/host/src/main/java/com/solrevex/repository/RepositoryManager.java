/*
 * Stand-in for the absent host program: the repositories of the program. The stand-in holds and
 * shows no repository, so the sample repositories that extensions register are not kept.
 */
package com.solrevex.repository;

public final class RepositoryManager {

	private RepositoryManager() {}

	/** Registers an extension's sample repository, a resource folder, under the name shown to the user. */
	public static void registerExtensionSamples(String resourceFolder, String displayName) {
		// nothing shows repositories in the stand-in
	}
}
