package com.solrevex.git;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * A file or folder as it was at a commit, held in temporary storage until closed.
 */
public interface TempFile extends AutoCloseable {

	/**
	 * @return the content of a file
	 * @throws IOException if the content cannot be read
	 */
	InputStream openInputStream() throws IOException;

	/** Releases the temporary storage. */
	@Override
	void close();

	/** @return true for a file */
	boolean isFile();

	/** @return true for a folder */
	boolean isFolder();

	/** @return false if the path did not exist at the commit */
	boolean exists();

	/** @return the entries of a folder by name, empty for a file */
	Map<String, TempFile> getFiles();
}
