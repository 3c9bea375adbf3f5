/*
 * Stand-in for the absent host program: a file-based repository with versioning, read and written
 * through streams of types I and O, with folders of type F.
 */
package com.solrevex.versioning.repository;

import java.nio.file.Path;

public interface GeneralRepository<I, O, F> {

	String getAlias();

	/** The folder the repository's files lie in. */
	Path getRoot();

	boolean isEditable();

	void setEditable(boolean editable);

	/** The repository's versioning, or null if it is not versioned. */
	Versioning getVersioning();
}
