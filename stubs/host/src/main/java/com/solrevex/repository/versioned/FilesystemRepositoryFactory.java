/*
 * Stand-in for the absent host program: makes file-based repositories and adds them to the
 * repository manager.
 */
package com.solrevex.repository.versioned;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import com.solrevex.repository.Repository;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryManager;

public final class FilesystemRepositoryFactory {

	private FilesystemRepositoryFactory() {}

	/** A repository of the folder (made if missing), added to the repository manager. */
	public static Repository createRepository(String name, Path path, boolean shouldSave, boolean isTransient,
			String encryptionContext) throws RepositoryException {
		try {
			Files.createDirectories(path);
			FilesystemRepositoryAdapter repository = new FilesystemRepositoryAdapter(name, path.toString(), true, encryptionContext);
			repository.setTransient(isTransient);
			RepositoryManager.getInstance(null).addRepository(repository);
			return repository;
		} catch (IOException e) {
			throw new RepositoryException("Cannot create repository " + name + ": " + e.getMessage(), e);
		}
	}
}
