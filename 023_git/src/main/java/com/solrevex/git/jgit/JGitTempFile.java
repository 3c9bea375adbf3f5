package com.solrevex.git.jgit;

import com.solrevex.git.TempFile;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

import org.eclipse.jgit.util.TemporaryBuffer;

/**
 * A file's content in a {@link TemporaryBuffer} (memory, or a temporary file when large); closing deletes it.
 */
class JGitTempFile implements TempFile {

	private final TemporaryBuffer buffer;

	/**
	 * @param buffer the filled buffer; it is closed for writing here
	 */
	JGitTempFile(TemporaryBuffer buffer) throws IOException {
		this.buffer = buffer;
		buffer.close();
	}

	@Override
	public InputStream openInputStream() throws IOException {
		return buffer.openInputStream();
	}

	@Override
	public void close() {
		buffer.destroy();
	}

	@Override
	public boolean isFile() {
		return true;
	}

	@Override
	public boolean isFolder() {
		return false;
	}

	@Override
	public boolean exists() {
		return true;
	}

	@Override
	public Map<String, TempFile> getFiles() {
		return Collections.emptyMap();
	}
}
