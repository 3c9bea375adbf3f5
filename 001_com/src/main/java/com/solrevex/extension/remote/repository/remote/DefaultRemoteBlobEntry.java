/*
 * Reads and writes a blob entry's bytes through the server client's blob stream. Reading records
 * the content type the server answers with. Writing returns a stream whose close checks the
 * server's response code, and only then records the new MIME type and date. getMimeType reads the
 * content once when no type is known yet.
 */
package com.solrevex.extension.remote.repository.remote;

import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.internal.remote.RemoteBlobEntry;
import com.solrevex.repository.internal.remote.RemoteRepository;
import com.solrevex.repository.internal.remote.ResponseContainer;
import com.solrevex.repository.internal.remote.model.EntryResponse;
import com.solrevex.extension.remote.repository.remote.client.ServerClient;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Raw bytes with a MIME type, stored in a server repository.
 */
public class DefaultRemoteBlobEntry extends DefaultRemoteDataEntry implements RemoteBlobEntry {

    /**
     * Null until a read or a successful write sets it; getMimeType takes null to mean the type is
     * not known yet.
     */
    private String mimeType;

    public DefaultRemoteBlobEntry(EntryResponse response, DefaultRemoteFolder container, DefaultRemoteRepository repository) {
        super(response, container, repository);
    }

    private ServerClient client() throws RepositoryException {
        return (ServerClient) getRepository().getClient();
    }

    @Override
    public InputStream openInputStream() throws RepositoryException {
        try {
            ResponseContainer response = client().loadRepositoryEntry(getPath(), RemoteRepository.EntryStreamType.BLOB, false);
            // Recorded before the caller reads the stream, so getMimeType can open and close the
            // stream at once to learn the type.
            mimeType = response.getContentType();
            return response.getInputStream();
        } catch (IOException e) {
            throw new RepositoryException("Cannot read " + getPath() + ": " + e.getMessage(), e);
        }
    }

    /**
     * A stream whose content is sent to the server when it is closed.
     */
    @Override
    public OutputStream openOutputStream(String mimeType) throws RepositoryException {
        try {
            ResponseContainer request = client().openEntryOutputstream(getPath(), RemoteRepository.EntryStreamType.BLOB, mimeType, false);
            return new FilterOutputStream(request.getOutputStream()) {

                @Override
                public void write(byte[] bytes, int offset, int length) throws IOException {
                    // FilterOutputStream's own version of this method writes byte by byte; passing
                    // the array on sends it to the request stream in one call.
                    out.write(bytes, offset, length);
                }

                @Override
                public void close() throws IOException {
                    // Closing flushes and closes the request stream first, so the response code
                    // read next belongs to the finished upload.
                    super.close();
                    // Any 2xx code counts as success: 201 / 100 is 2, while 404 / 100 is 4 and
                    // throws, which leaves the old MIME type and date in place.
                    if (request.getResponseCode() / 100 != 2) {
                        throw new IOException("Cannot store " + getPath() + ": " + request.getResponseCode());
                    }
                    DefaultRemoteBlobEntry.this.mimeType = mimeType;
                    setDate(System.currentTimeMillis());
                }
            };
        } catch (IOException e) {
            throw new RepositoryException("Cannot write " + getPath() + ": " + e.getMessage(), e);
        }
    }

    @Override
    public String getMimeType() {
        // The try body is empty because opening the stream is what sets the field. Any failure
        // gives null and leaves the field unset, so the next call tries again.
        if (mimeType == null) {
            try (InputStream in = openInputStream()) {
                // reading the content tells its type
            } catch (IOException | RepositoryException e) {
                return null;
            }
        }
        return mimeType;
    }
}
