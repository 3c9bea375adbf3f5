/*
 * Stand-in for the absent host program: a folder of a file-based repository.
 */
package com.solrevex.versioning.repository;

import java.io.FileInputStream;
import java.nio.file.Path;

import com.solrevex.versioning.repository.exceptions.RepositoryFileMissingException;

public interface RepositoryFolder {

	Path getPath();

	/** The file of that name (with its suffix) in this folder. */
	GeneralFile<FileInputStream> getFile(String fileName) throws RepositoryFileMissingException;
}
