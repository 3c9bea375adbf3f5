package com.solrevex.git;

import java.nio.file.Path;
import java.util.List;

/**
 * State of the work tree and index of a {@link GitRepository}; all paths are relative to the work tree.
 */
public interface GitStatus {

	/** @return true if neither the index nor the work tree differ from HEAD and no file is untracked */
	boolean isClean();

	/** @return true if nothing is staged for commit */
	boolean isIndexClean();

	/** @return files added to the index */
	List<Path> getAdded();

	/** @return files changed in the index */
	List<Path> getChanged();

	/** @return files modified in the work tree but not staged */
	List<Path> getModified();

	/** @return files removed from the index */
	List<Path> getRemoved();

	/** @return files deleted from the work tree but still in the index */
	List<Path> getMissing();

	/** @return files in the work tree that git does not track */
	List<Path> getUntracked();
}
