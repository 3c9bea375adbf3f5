/*
 * Stand-in for the absent host program: the user's folder of the program. The system property
 * solrevex.user.dir points it at another folder.
 */
package com.solrevex.tools;

import java.io.File;

public final class FileSystemService {

	public static final String PROPERTY_USER_DIR = "solrevex.user.dir";
	/** The browser's cache folder, relative to the user's folder. */
	public static final String SOLREVEX_INTERNAL_CACHE_BROWSER_FULL = "internal/cache/browser";

	private FileSystemService() {}

	/** The user's folder of the program, created if missing. */
	public static File getUserSolreVexDir() {
		String configured = System.getProperty(PROPERTY_USER_DIR);
		File dir = configured != null ? new File(configured) : new File(System.getProperty("user.home"), ".SolreVex");
		if (!dir.isDirectory() && !dir.mkdirs()) {
			LogService.getRoot().warning(() -> "Cannot create " + dir);
		}
		return dir;
	}

	public static File getUserConfigFile(String name) {
		return new File(getUserSolreVexDir(), name);
	}
}
