/*
 * Packs configuration XML documents into a zip archive for the job exchange format, each document
 * as its own entry under the .SolreVex folder. Callers add entries through the chainable write
 * methods and then call close once. Each putNextEntry finishes the entry before it, and close
 * finishes the last entry and the archive.
 */
package com.solrevex.job;

import com.solrevex.tools.XMLException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 *
 * This class provides functionality implementing the job exchange format.
 *
 */
public class JobOutputStream {

	private static final String FOLDER_SEPARATOR = "/";

	public static final String PROPERTIES_FILE_NAME = ".SolreVex" + FOLDER_SEPARATOR + "settings.properties";

	private static final String CONFIGURABLE_FILE_PREFIX = "configurable-";

	private static final String DATABASE_FILE = "connections.xml";

	private ZipOutputStream zipOut;

	private OutputStream out;

	public JobOutputStream(OutputStream out) {
		if (out == null) {
			throw new IllegalArgumentException("out must not be null!");
		}
		this.out = out;
		// Entry names are encoded as UTF-8.
		this.zipOut = new ZipOutputStream(out, StandardCharsets.UTF_8);
	}

	/**
	 * Opening a new entry closes the previous one. Example: typeId "foo" becomes
	 * ".SolreVex/configurable-foo.xml". Writing the same typeId twice makes the zip stream
	 * reject the duplicate entry name.
	 */
	public JobOutputStream writeConfiguration(String typeId, String xml) throws IOException, XMLException {
		String path = createConfigurablePath(typeId);
		zipOut.putNextEntry(new ZipEntry(path));
		return writeXML(xml);
	}

	public JobOutputStream writeDatabaseConnections(String xml) throws IOException, XMLException {
		String path = createDatabaseConnectionsPath();
		zipOut.putNextEntry(new ZipEntry(path));
		return writeXML(xml);
	}

	public void close() throws IOException {
		// The zip stream must close first so it can write its central directory; the archive
		// cannot be read without it.
		zipOut.close();
		out.close();
	}

	private JobOutputStream writeXML(String xml) throws IOException {
		// Copies the UTF-8 bytes in chunks of 4 KB; a 10,000-byte document is written as 4096,
		// 4096 and 1808 bytes. An empty string gives an empty entry.
		byte[] buffer = new byte[4 * 1024];
		ByteArrayInputStream in = new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
		int count;
		while ((count = in.read(buffer, 0, buffer.length)) > 0) {
			zipOut.write(buffer, 0, count);
		}
		in.close();
		return this;
	}

	private String createConfigurablePath(String typeId) {
		return ".SolreVex" + FOLDER_SEPARATOR + CONFIGURABLE_FILE_PREFIX + typeId + ".xml";
	}

	/**
	 * Always yields .SolreVex/connections.xml, so a second call on one stream repeats an entry
	 * name, just as a repeated typeId does.
	 */
	private String createDatabaseConnectionsPath() {
		return ".SolreVex" + FOLDER_SEPARATOR + DATABASE_FILE;
	}

}
