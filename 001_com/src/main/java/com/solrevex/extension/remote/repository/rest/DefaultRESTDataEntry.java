/*
 * Base for remote data entries whose size and modification date come from HTTP response headers.
 * The first read of size or date sends a HEAD request. A successful GET or HEAD stores both values
 * and marks them cached, and update() clears them so the next read fetches them again. Content is
 * fetched by GET through the repository's resource connection, and a non-200 reply becomes a
 * RepositoryException.
 */
package com.solrevex.extension.remote.repository.rest;

import com.solrevex.repository.DataEntry;
import com.solrevex.repository.MalformedRepositoryLocationException;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.RepositoryLocationBuilder;
import com.solrevex.tools.I18N;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Provides an abstract implementation of DataEntry
 */
public abstract class DefaultRESTDataEntry extends DefaultRESTEntry implements DataEntry {
    
    /**
     * Set only by updateHeaders after a 200 response; while it is false, willBlock reports that
     * the next size or date read goes to the network.
     */
    private boolean cachedHeaders = false;
    private long size;
    private long date;

    protected DefaultRESTDataEntry(DefaultRESTRepository restRepository, DefaultRESTFolder parentFolder, String name) {
        super(restRepository, parentFolder, name);
    }

    @Override
    public long getSize() {
        if (!cachedHeaders) {
            getHeader();
        }
        return this.size;
    }

    @Override
    public long getDate() {
        if (!cachedHeaders) {
            getHeader();
        }
        return this.date;
    }

    @Override
    public boolean willBlock() {
        return !cachedHeaders;
    }

    @Override
    protected boolean update() {
        // Resetting the flag and the values makes the next getSize or getDate send a fresh HEAD,
        // and listeners are notified only after the reset.
        cachedHeaders = false;
        date = 0L;
        size = 0L;
        getRepository().fireEntryChanged(this);
        return true;
    }

    @Override
    public RepositoryLocation getLocation() {
        try {
            // For an entry at path a/b in repository r this builds //r/a/b; a malformed result
            // surfaces as an unchecked RuntimeException.
            String location = "//" + getRepository().getName() + '/' + getPath();
            return new RepositoryLocationBuilder().withExpectedDataEntryType(this.getClass()).buildFromAbsoluteLocation(location);
        } catch (MalformedRepositoryLocationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Opens the correct connection for doing a GET to fetch the resource
     *
     * @return the open (or opening) {@link HttpURLConnection}
     * @throws RepositoryException
     *          if anything goes wrong
     */
    protected HttpURLConnection getContent(String format) throws RepositoryException {
        try {
            HttpURLConnection connection = getRepository().getResourceHTTPConnection(getPath(), format);
            // getResponseCode sends the request, so a non-200 reply is reported with the location
            // and code before any header is cached.
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new RepositoryException(I18N.getMessage(I18N.getErrorBundle(), "repository.entry_unreachable", getLocation(), responseCode));
            }
            updateHeaders(connection);
            return connection;
        } catch (IOException e) {
            throw new RepositoryException(I18N.getMessage(I18N.getErrorBundle(), REPOSITORY_CANNOT_BE_REACHED, getRepository().getName()), e);
        }
    }

    /**
     * Opens the correct connection for doing a HEAD to fetch the resource
     *
     * @return the open (or opening) {@link HttpURLConnection}
     */
    protected HttpURLConnection getHeader() {
        try {
            HttpURLConnection connection = getRepository().getResourceHTTPConnection(getPath(), null);
            // The method must be set before updateHeaders calls getResponseCode, which sends the
            // request; an I/O failure returns null and leaves cached values untouched.
            connection.setRequestMethod("HEAD");
            updateHeaders(connection);
            return connection;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void initialize() {
        getHeader();
    }

    private void updateHeaders(HttpURLConnection connection) {
        if (connection == null) {
            return;
        }
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }
        } catch (IOException e) {
            return;
        }
        // getContentLengthLong returns -1 when no length header is sent, so a cached size can be
        // -1.
        size = connection.getContentLengthLong();
        date = connection.getLastModified();
        // an unknown modification date is reported as -1
        if (date == 0L) {
            date = -1L;
        }
        cachedHeaders = true;
    }
}
