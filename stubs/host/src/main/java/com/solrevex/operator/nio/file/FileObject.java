/*
 * Stand-in for the absent host program: a file travelling between operator ports.
 */
package com.solrevex.operator.nio.file;

import com.solrevex.operator.OperatorException;
import com.solrevex.operator.ResultObjectAdapter;

import java.io.File;
import java.io.InputStream;

public abstract class FileObject extends ResultObjectAdapter {

	private static final long serialVersionUID = 1L;

	public abstract InputStream openStream() throws OperatorException;

	/** The file on disk that holds the content. */
	public abstract File getFile() throws OperatorException;

	/** The size in bytes. */
	public abstract long getLength() throws OperatorException;
}
