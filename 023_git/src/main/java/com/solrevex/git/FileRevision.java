package com.solrevex.git;

import java.nio.file.Path;

/**
 * One revision of a file in its history.
 */
public interface FileRevision {

	/** @return the commit of this revision */
	GitCommit getCommit();

	/** @return the path of the file in this revision, relative to the work tree */
	Path getPath();
}
