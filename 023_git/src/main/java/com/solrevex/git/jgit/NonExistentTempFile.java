package com.solrevex.git.jgit;

import com.solrevex.git.TempFile;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

/**
 * The {@link TempFile} of a path that did not exist at the commit.
 */
enum NonExistentTempFile implements TempFile {
	INSTANCE;

	@Override
	public InputStream openInputStream() throws FileNotFoundException {
		throw new FileNotFoundException("The file did not exist at the commit");
	}

	@Override
	public void close() {
		// nothing to release
	}

	@Override
	public boolean isFile() {
		return false;
	}

	@Override
	public boolean isFolder() {
		return false;
	}

	@Override
	public boolean exists() {
		return false;
	}

	@Override
	public Map<String, TempFile> getFiles() {
		return Collections.emptyMap();
	}
}
