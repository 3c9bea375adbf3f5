/*
 * Represents a read-only remote process whose XML is downloaded on first request, decoded as UTF-8
 * and kept in cachedXML until update clears it. willBlock reports true while nothing is cached,
 * and storeXML always refuses.
 */
package com.solrevex.extension.remote.repository.rest;

import com.solrevex.repository.ProcessEntry;
import com.solrevex.repository.RepositoryException;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

/**
 * A process entry in the remote repository
 *
 *
 */
public class DefaultRESTProcessEntry extends DefaultRESTDataEntry implements ProcessEntry {

	private String cachedXML;

	/**
	 * Creates an instance
	 *
	 * @param restRepository
	 *            owning rest repository
	 * @param parentFolder
	 *            parent folder
	 * @param name
	 *            name of this entry
	 */
	public DefaultRESTProcessEntry(DefaultRESTRepository restRepository, DefaultRESTFolder parentFolder, String name) {
		super(restRepository, parentFolder, name);
	}

	@Override
	public String retrieveXML() throws RepositoryException {
		// A null cache means not yet loaded or cleared by update, so the content is requested
		// again.
		if (cachedXML == null) {
			try (InputStream in = getContent(null).getInputStream()) {
				StringWriter writer = new StringWriter();
				IOUtils.copy(in, writer, StandardCharsets.UTF_8.name());
				cachedXML = writer.toString();
			} catch (IOException e) {
				// Keeping the cache null on failure makes the next call retry the download.
				cachedXML = null;
				RepositoryException re = new RepositoryException("Cannot load process content: " + e.getMessage());
				// The cause is attached with initCause because the message-only constructor is
				// used.
				re.initCause(e);
				throw re;
			}
		}
		return cachedXML;
	}

	@Override
	public void storeXML(String xml) throws RepositoryException {
		throw new RepositoryException(REPOSITORY_IS_READ_ONLY);
	}

	@Override
	public boolean willBlock() {
		return super.willBlock() || cachedXML == null;
	}

	@Override
	protected boolean update() {
		// Clearing the XML before delegating makes the next retrieveXML fetch fresh content.
		cachedXML = null;
		return super.update();
	}
}
