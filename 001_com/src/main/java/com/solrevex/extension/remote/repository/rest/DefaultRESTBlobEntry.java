package com.solrevex.extension.remote.repository.rest;

import com.solrevex.repository.BlobEntry;
import com.solrevex.repository.RepositoryException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class DefaultRESTBlobEntry extends DefaultRESTDataEntry implements BlobEntry{

    private String mimeType;

    public DefaultRESTBlobEntry(DefaultRESTRepository restRepository, DefaultRESTFolder parentFolder, String name) {
        super(restRepository, parentFolder, name);
    }

    /**
     * Opens an input stream for this blob. It is the callers responsibility to close the stream.
     */
    @Override
    public InputStream openInputStream() throws RepositoryException {
        // A non-200 response throws here; on success the GET also fills size and date, and the
        // type below is taken from it.
        HttpURLConnection content = getContent(null);
        mimeType = content.getContentType();
        try {
            return content.getInputStream();
        } catch (IOException e) {
            // An unreadable body is reported as a RepositoryException carrying the I/O error.
            RepositoryException repositoryException = new RepositoryException(e.getMessage());
            repositoryException.initCause(e);
            throw repositoryException;
        }
    }

    /**
     * This will throw an exception because Remote repositories are always read only...
     */
    @Override
    public OutputStream openOutputStream(String mimeType) throws RepositoryException {
        throw new RepositoryException(REPOSITORY_IS_READ_ONLY);
    }

    @Override
    public String getMimeType() {
        // Filled lazily by a HEAD request. If that fails it stays null, so the next call tries
        // again.
        if (mimeType == null) {
            HttpURLConnection header = getHeader();
            if (header != null) {
                mimeType = header.getContentType();
            }
        }
        return mimeType;
    }

    /**
     * Remove the old Mime Type so it will be reloaded in the HEADER process
     *
     * @return {@code true}
     */
    @Override
    protected boolean update() {
        // Cleared before the parent fires the change event, so listeners asking for the type
        // trigger a fresh HEAD.
        mimeType = null;
        return super.update();
    }

    /**
     * Fire off the HEADER request to pre-load Mime Type
     */
    @Override
    protected void initialize() {
        // Replaces the parent's plain HEAD: getMimeType issues it when no type is known, which
        // also caches size and date.
        getMimeType();
    }
}
