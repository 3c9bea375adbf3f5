/*
 * Stand-in for the absent host program: a file whose content is held in memory; a temporary file is
 * written only when one is asked for.
 */
package com.solrevex.operator.nio.file;

import com.solrevex.operator.OperatorException;
import com.solrevex.tools.TempFileTools;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class BufferedFileObject extends FileObject {

	private static final long serialVersionUID = 1L;

	private final byte[] buffer;
	private transient File file;

	public BufferedFileObject(byte[] buffer) {
		this.buffer = buffer;
	}

	@Override
	public ByteArrayInputStream openStream() {
		return new ByteArrayInputStream(buffer);
	}

	@Override
	public File getFile() throws OperatorException {
		if (file == null) {
			try {
				Path path = TempFileTools.createTempFile("buffered_file_", ".dump");
				Files.write(path, buffer);
				file = path.toFile();
			} catch (IOException e) {
				throw new OperatorException("303", e, null, e.getMessage());
			}
		}
		return file;
	}

	@Override
	public long getLength() throws OperatorException {
		return buffer.length;
	}

	@Override
	public String toString() {
		return "Buffered file (" + buffer.length + " bytes)";
	}
}
