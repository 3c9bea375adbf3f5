package com.solrevex.git;

import java.nio.file.Path;
import java.util.List;

/**
 * Files changed between two trees; all paths are relative to the work tree.
 */
public interface FileChanges {

	/**
	 * Old and new path of a renamed or copied file.
	 */
	interface PathPair {

		/** @return the path before the change */
		Path getOldPath();

		/** @return the path after the change */
		Path getNewPath();
	}

	/** @return renamed files */
	List<PathPair> getRenamed();

	/** @return copied files */
	List<PathPair> getCopied();

	/** @return added files */
	List<Path> getAdded();

	/** @return removed files */
	List<Path> getRemoved();

	/** @return modified files */
	List<Path> getModified();

	/** @return true if nothing changed */
	boolean isClean();
}
