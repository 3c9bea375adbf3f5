/*
 * Models a temporary folder as a TempFile that owns named child TempFiles registered through
 * addFile; closing it closes every child, and getFiles exposes them read-only.
 */
package com.solrevex.git.jgit;

import com.solrevex.git.TempFile;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class TempFolder implements TempFile {


	/**
	 * Keyed by name, so adding a second file under an existing name replaces the earlier entry,
	 * which close will then no longer reach.
	 */
	private final Map<String, TempFile> fileMap = new HashMap<>();

	@Override
	public InputStream openInputStream() throws IOException {
		return null;
	}

	@Override
	public void close() {
		for (TempFile file : fileMap.values()) {
			try {
				file.close();
			} catch (Exception e) {
				// do nothing we try to close everything
			}
		}
	}

	@Override
	public boolean isFile() {
		return false;
	}

	@Override
	public boolean exists() {
		return true;
	}

	@Override
	public boolean isFolder() {
		return true;
	}

	@Override
	public Map<String, TempFile> getFiles() {
		return Collections.unmodifiableMap(fileMap);
	}

	void addFile(String name, TempFile file) {
		fileMap.put(name, file);
	}
}
