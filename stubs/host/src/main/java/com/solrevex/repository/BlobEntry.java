/*
 * Stand-in for the absent host program: an entry that holds raw bytes with a MIME type.
 */
package com.solrevex.repository;

import java.io.InputStream;
import java.io.OutputStream;

public interface BlobEntry extends DataEntry {

	String TYPE_NAME = "blob";

	@Override
	default String getType() {
		return TYPE_NAME;
	}

	InputStream openInputStream() throws RepositoryException;

	/** Opens a stream that replaces the content; the MIME type is kept with it. */
	OutputStream openOutputStream(String mimeType) throws RepositoryException;

	String getMimeType();
}
