/*
 * Read-only remote entry for a stored connection. The object body is deserialized into a
 * connection container using the entry's location and the repository's encryption context, while
 * metadata yields the connection configuration. The connection type is read from asynchronously
 * fetched metadata and cached after the first successful lookup. Any attempt to store a connection
 * is rejected with the read-only error.
 */
package com.solrevex.extension.remote.repository.rest;

import com.solrevex.connection.ConnectionInformation;
import com.solrevex.connection.ConnectionInformationContainerIOObject;
import com.solrevex.connection.ConnectionInformationSerializer;
import com.solrevex.operator.ports.metadata.ConnectionInformationMetaData;
import com.solrevex.operator.ports.metadata.MetaData;
import com.solrevex.repository.ConnectionEntry;
import com.solrevex.repository.RepositoryException;

import java.io.IOException;
import java.io.InputStream;

public class DefaultRESTConnectionEntry extends DefaultRESTIOObjectEntry implements ConnectionEntry {

    /**
     * Stays null while metadata is absent or of another kind, so the metadata lookup is repeated
     * on later calls until a connection type is found.
     */
    private String cachedConnectionType = null;

    public DefaultRESTConnectionEntry(DefaultRESTRepository restRepository, DefaultRESTFolder parentFolder, String name) {
        super(restRepository, parentFolder, name);
    }

    @Override
    protected Object deserializeIOObject(InputStream inputStream) throws IOException {
        return new ConnectionInformationContainerIOObject(ConnectionInformationSerializer.INSTANCE.loadConnection(inputStream, getLocation(), getRepository().getEncryptionContext()));
    }

    @Override
    Object deserializeMetaData(InputStream inputStream) throws IOException {
        return new ConnectionInformationMetaData(ConnectionInformationSerializer.INSTANCE.loadConfiguration(inputStream, null));
    }

    /**
     * Storing connections is not possible, remote repositories are always read only
     */
    @Override
    public void storeConnectionInformation(ConnectionInformation connectionInformation) throws RepositoryException {
        throw new RepositoryException(REPOSITORY_IS_READ_ONLY);
    }

    @Override
    public String getConnectionType() {
        if (cachedConnectionType != null) {
            return cachedConnectionType;
        }
        MetaData metaData = fetchMetaDataAsynchronous();
        if (metaData instanceof ConnectionInformationMetaData) {
            cachedConnectionType = ((ConnectionInformationMetaData) metaData).getConnectionType();
        }
        return cachedConnectionType;
    }
}
