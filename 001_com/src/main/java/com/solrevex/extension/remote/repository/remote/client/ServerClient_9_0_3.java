/*
 * Client for servers from version 9.0.3 SNAPSHOT onward that stores an IOObject's meta data at a
 * remote location with an HTTP PUT, on top of the 9.0.2 behaviour. Any IOException, whether from
 * opening the connection or from writing and reading the reply, is rethrown as a
 * RepositoryException naming the location.
 */
package com.solrevex.extension.remote.repository.remote.client;

import com.solrevex.extension.remote.repository.remote.DefaultRemoteIOObjectEntry;
import com.solrevex.extension.remote.repository.remote.SolreVexServerConfiguration;
import com.solrevex.operator.IOObject;
import com.solrevex.operator.ports.metadata.MetaData;
import com.solrevex.repository.RepositoryException;
import com.solrevex.tools.WebServiceTools;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * {@link BaseServerClient} for the 9.0.3 (+) SNAPSHOT version of the server, as registered in
 * {@link RMServerClientProvider}
 *
 * <p>
 * <strong>NOT API. DO NOT USE.</strong>
 * </p>
 *
 * @see BaseServerClient for any available documentation
 */
class ServerClient_9_0_3 extends ServerClient_9_0_2 {

    ServerClient_9_0_3(SolreVexServerConfiguration configuration){
        super(configuration);
    }

    @Override
    public void storeMetaData(DefaultRemoteIOObjectEntry.ObjectTransferInformation mdInfo, IOObject ioobject, String location) throws RepositoryException {
        // The meta data is built from the object before connecting; mdInfo's writer later
        // serializes it into the request body.
        MetaData metaData = MetaData.forIOObject(ioobject);

        HttpURLConnection conn;
        try {
            // The resource connection is opened for the location with the stream type from mdInfo,
            // then set up as a PUT that both sends and reads data.
            conn = getResourceHTTPConnection(location, mdInfo.getStreamType(), true, null);
            WebServiceTools.setURLConnectionDefaults(conn, true);
            WebServiceTools.declareAsAPIRequest(conn);
            conn.setRequestProperty("Content-Type", mdInfo.getContentType().getContentTypeString());
            conn.setRequestMethod("PUT");
            conn.setDoOutput(true);
            conn.setDoInput(true);
        } catch (IOException e) {
            throw new RepositoryException("Cannot store meta data at " + location + ": " + e.getMessage(), e);
        }
        try (OutputStream out = conn.getOutputStream()) {
            mdInfo.getWriter().transfer(out, metaData);
            int responseCode = conn.getResponseCode();
            // Only 2xx codes count as success: 200 or 204 pass, while 304 or 404 log the
            // connection details and fail.
            if (responseCode < 200 || responseCode >= 300) {
                WebServiceTools.logDetails(conn);
                throw new RepositoryException("Cannot store meta data at '" + location + "': " + responseCode + ": " + conn.getResponseMessage());
            }
        } catch (IOException e) {
            throw new RepositoryException("Cannot store meta data at '" + location + "': " + e.getMessage(), e);
        }
    }

}
