/*
 * Stand-in for the absent host program: a repository whose entries are files in a folder, versioned
 * with git (023_git) when it has a remote: the folder is cloned from the remote if it is not a clone
 * yet, else opened.
 */
package com.solrevex.versioning.repository;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import com.solrevex.git.GitRepository;
import com.solrevex.git.exceptions.GitException;
import com.solrevex.git.jgit.GitBuilder;
import com.solrevex.versioning.repository.exceptions.versioning.VersioningException;

public class FileSystemRepository implements GeneralRepository<FileInputStream, FileOutputStream, RepositoryFolder> {

	private final String alias;
	private final Path root;
	private final Versioning versioning;
	private volatile boolean editable;

	/** A repository of the folder without versioning. */
	public FileSystemRepository(String alias, Path root, boolean editable) throws FileNotFoundException {
		if (!Files.isDirectory(root)) {
			throw new FileNotFoundException("No repository folder " + root);
		}
		this.alias = alias;
		this.root = root;
		this.editable = editable;
		this.versioning = null;
	}

	public FileSystemRepository(String alias, Path root, URL gitRemote, boolean editable, RepositoryUser user,
			boolean largeFileStorage, boolean lightweight) throws FileNotFoundException, VersioningException {
		this.alias = alias;
		this.root = root;
		this.editable = editable;
		try {
			GitRepository git;
			String userName = user != null && user.getName() != null ? user.getName() : alias;
			java.util.function.Supplier<String> jwt = user != null ? user.getAuthenticator().getJwtSupplier() : () -> null;
			if (Files.isDirectory(root.resolve(".git"))) {
				git = GitBuilder.open(root).setUser(userName, userName, user != null ? user.getTimeZone() : null)
						.setJwtToken(jwt).setLfs(largeFileStorage, lightweight).build();
			} else {
				git = GitBuilder.clone(gitRemote.toString()).setDirectory(root)
						.setUser(userName, userName, user != null ? user.getTimeZone() : null).setJwtToken(jwt)
						.setLfs(largeFileStorage, lightweight).build();
			}
			versioning = new Versioning(git);
		} catch (GitException e) {
			throw new VersioningException("Cannot open the project at " + root + ": " + e.getMessage(), e);
		}
	}

	@Override
	public String getAlias() {
		return alias;
	}

	@Override
	public Path getRoot() {
		return root;
	}

	@Override
	public boolean isEditable() {
		return editable;
	}

	@Override
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	@Override
	public Versioning getVersioning() {
		return versioning;
	}
}
