/*
 * Stand-in for the absent host program: where file-based repositories are kept.
 */
package com.solrevex.repository;

import java.nio.file.Path;

import com.solrevex.tools.FileSystemService;

public final class FilesystemRepositoriesTools {

	private FilesystemRepositoriesTools() {}

	/** The default folder for a repository, the names below the user's "repositories" folder. */
	public static Path getDefaultRepositoryFolder(String[] names) {
		return FileSystemService.getUserSolreVexDir().toPath().resolve("repositories").resolve(String.join("/", names));
	}
}
