/*
 * Stand-in for the absent host program: raw bytes of a file-based repository (a .blob file).
 */
package com.solrevex.repository.versioned;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import com.solrevex.repository.BlobEntry;
import com.solrevex.repository.RepositoryException;

public class BasicBlobEntry extends BasicDataEntry implements BlobEntry {

	public static final String SUFFIX = "blob";

	public BasicBlobEntry(BasicFolder folder, Path file) {
		super(folder, file);
	}

	@Override
	public InputStream openInputStream() throws RepositoryException {
		try {
			return Files.newInputStream(getFile());
		} catch (IOException e) {
			throw new RepositoryException("Cannot read " + getName() + ": " + e.getMessage(), e);
		}
	}

	@Override
	public OutputStream openOutputStream(String mimeType) throws RepositoryException {
		try {
			return Files.newOutputStream(getFile());
		} catch (IOException e) {
			throw new RepositoryException("Cannot write " + getName() + ": " + e.getMessage(), e);
		}
	}

	/** The stand-in keeps no MIME type with the file. */
	@Override
	public String getMimeType() {
		return "application/octet-stream";
	}
}
