/*
 * Talks to a remote repository server over HTTP, mapping folder creation, listing, deletion and
 * moves, plus reads and writes of processes, data objects and their metadata, onto GET, PUT and
 * DELETE requests. Each public method builds a URL with createURI (repository base, an operation
 * prefix, the repository id, the percent-encoded location and an optional query), opens it through
 * openConnection, which delegates to the shared CloudClient singleton, and then checks the status
 * code. Reads, deletes, moves and folder creation retry once after a 401 by invalidating the auth
 * token; uploads instead renew a token that expires within an hour before connecting. Responses
 * are parsed as JSON into FolderResponse or PropertyEntry, or deserialized with
 * IOObjectSerializer, and the service itself keeps no per-call fields.
 */
package com.solrevex.repository;

import com.solrevex.extension.remote.repository.remote.RMContentType;
import com.solrevex.operator.IOObject;
import com.solrevex.operator.ports.metadata.MetaData;
import com.solrevex.operator.tools.IOObjectSerializer;
import com.solrevex.repository.entity.FolderResponse;
import com.solrevex.repository.entity.PropertyEntry;
import com.solrevex.repository.exception.CloudRepositoryException;
import com.solrevex.tools.BroadcastException;
import com.solrevex.tools.CloudClient;
import com.solrevex.tools.CloudClientException;
import com.solrevex.tools.CloudUtilities;
import com.solrevex.tools.EULAException;
import com.solrevex.tools.GlobalAuthenticator;
import com.solrevex.tools.I18N;
import com.solrevex.tools.JacksonUtilities;
import com.solrevex.tools.LogService;
import com.solrevex.tools.ProgressListener;
import com.solrevex.tools.ServerAPILevelIncompatibleException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;

/**
 * This is a Cloud client for fetching and storing from a Cloud Server.
 *
 */
public enum CloudRepositoryService {

    /**
     * Single enum constant: the JVM creates it once, so every caller of getInstance gets the same
     * object.
     */
    INSTANCE;

    /**
     * Returns the sole constant, which is the same as referring to INSTANCE directly.
     */
    public static CloudRepositoryService getInstance() {
        return INSTANCE;
    }


    /**
     * Non-standard status the server returns when the storage quota is exceeded; the write paths
     * check for it and raise the localized cloud.error.quota_exceeded message instead of the
     * generic upload error.
     */
    private static final int HTTP_STATUS_CODE_QUOTA_EXCEEDED = 499;

    /**
     * HTTP header name set on uploads so the body is labelled as a process, data object, metadata
     * or caller-given MIME type.
     */
    private static final String CONTENT_TYPE = "Content-Type";

    /**
     * Operation, by default none is used. Here the enums *has* to used, since it appears *before* the repository id.
     */
    private enum Operation {

        /**
         * Prefix inserted by createURI before the repository id; with MOVE the URL becomes base +
         * "/move/" + id, and the source and target travel in the query.
         */
        MOVE("/move/"),
        NONE("/");

        /**
         * Path fragment that createURI appends verbatim through string concatenation, which calls
         * toString.
         */
        private String operation;

        Operation(String operation) {
            this.operation = operation;
        }

        /**
         * createURI concatenates the constant directly, so this override decides the text placed
         * between the base URI and the repository id.
         */
        @Override
        public String toString() {
            return operation;
        }
    }


    /**
     * Creates a folder on a Cloud server.
     */
    public void makeFolder(String repositoryId, String location) throws CloudRepositoryException {
        try {
            // The "?type=folder" query tells the server to create a folder rather than store an
            // entry; no body is sent, so doOutput is false.
            HttpURLConnection connection = openConnection(createURI(repositoryId, location, "?type=folder", Operation.NONE), "PUT", false, true);
            int code = connection.getResponseCode();
            // A 401 is treated as an expired token: the old connection is dropped, the token
            // invalidated, and the same request sent exactly once more. A second 401 falls through
            // to the status check below and ends as a generic failure.
            if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                connection.disconnect();
                CloudClient.INSTANCE.invalidateAuthToken(true);
                connection = openConnection(createURI(repositoryId, location, "?type=folder", Operation.NONE), "PUT", false, true);
                code = connection.getResponseCode();
            }
            // Throws on 403 before any other status handling, so forbidden requests get the
            // credentials message instead of "Could not create folder".
            isConnectionForbidden(connection);
            if (connection.getResponseCode() == HTTP_STATUS_CODE_QUOTA_EXCEEDED) {
                throw new CloudRepositoryException(I18N.getMessage(I18N.getErrorBundle(), "cloud.error.quota_exceeded"));
            }

            // Both 200 and 201 count as success; anything else, including a repeated 401, is
            // logged with the server message and raised.
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_CREATED) {
                LogService.getRoot().log(Level.WARNING, "Could not create folder. Server response: " + code + ": " + connection.getResponseMessage());
                throw new CloudRepositoryException("Could not create folder on Cloud Server");
            }
        } catch (IOException e) {
            // Connection and read failures, including those from getResponseCode, are wrapped so
            // callers only handle CloudRepositoryException.
            throw new CloudRepositoryException("Could not open connection to Cloud Service", e);
        }
    }

    /**
     * Gets folder content from a Cloud server.
     */
    public FolderResponse getFolderContent(String repositoryId, String location) throws CloudRepositoryException {
        InputStreamReader inputStreamReader = null;
        try {
            // A null query fetches the plain location URL, and the bytes are decoded with the
            // client-wide encoding. An unknown encoding name surfaces as an unchecked exception,
            // since it is a configuration error rather than a server error.
            inputStreamReader = new InputStreamReader(openInputStream(repositoryId, location, null), CloudClient.getEncoding());
        } catch (UnsupportedEncodingException e1) {
            throw new RuntimeException(CloudClient.getEncoding() + " encoding is unsupported");
        }

        try {
            // The whole body is read into one string before Jackson maps it to FolderResponse;
            // malformed JSON becomes a CloudRepositoryException.
            return JacksonUtilities.parseJacksonString(readAllLinesFromInput(inputStreamReader), FolderResponse.class);
        } catch (IOException e) {
            throw new CloudRepositoryException("Server did not send valid folder content.", e);
        }
    }


    /**
     * Removes a folder or entry from a Cloud server.
     */
    public void removeResource(String repositoryId, String location) throws CloudRepositoryException {
        try {
            // DELETE on the same URL form as reads, with no query, so folders and entries are
            // removed through the same call.
            HttpURLConnection connection = openConnection(createURI(repositoryId, location, null, Operation.NONE), "DELETE", false, true);
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                connection.disconnect();
                CloudClient.INSTANCE.invalidateAuthToken(true);
                connection = openConnection(createURI(repositoryId, location, null, Operation.NONE), "DELETE", false, true);
                code = connection.getResponseCode();
            }
            isConnectionForbidden(connection);
            // Only 200 is accepted here, unlike folder creation and uploads, which also accept
            // 201.
            if (code != HttpURLConnection.HTTP_OK) {
                LogService.getRoot().log(Level.WARNING, "Could not remove resource. Server response: " + code + ": " + connection.getResponseMessage());
                throw new CloudRepositoryException("Could not remove resource from Cloud Server");
            }
        } catch (IOException e) {
            throw new CloudRepositoryException("Could not open connection to Cloud Service", e);
        }
    }

    /**
     * Moves a folder or entry from location fromLocation to location toLocation on a Cloud server.
     */
    public void moveResource(String repositoryId, String fromLocation, String toLocation) throws CloudRepositoryException {
        try {
            // The move is a PUT on base + "/move/" + repositoryId with an empty location.
            // substring(1) drops the first character of each location, so both must start with
            // "/", and an empty string makes substring throw. Example: fromLocation "/a b" becomes
            // from=a+b in the query.
            HttpURLConnection connection = openConnection(createURI(repositoryId, "", "?from=" + URLEncoder.encode(fromLocation.substring(1), CloudClient.getEncoding()) + "&to=" + URLEncoder.encode(toLocation.substring(1), CloudClient.getEncoding()), Operation.MOVE), "PUT", false, true);
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                connection.disconnect();
                CloudClient.INSTANCE.invalidateAuthToken(true);
                // The retry rebuilds the identical URI, so the encoded from and to values match
                // the first attempt.
                connection = openConnection(createURI(repositoryId, "", "?from=" + URLEncoder.encode(fromLocation.substring(1), CloudClient.getEncoding()) + "&to=" + URLEncoder.encode(toLocation.substring(1), CloudClient.getEncoding()), Operation.MOVE), "PUT", false, true);
                code = connection.getResponseCode();
            }
            isConnectionForbidden(connection);
            if (code != HttpURLConnection.HTTP_OK) {
                LogService.getRoot().log(Level.WARNING, "Could not move resource. Server response: " + code + ": " + connection.getResponseMessage());
                throw new CloudRepositoryException("Could not move resource on Cloud Server");
            }
        } catch (UnsupportedEncodingException e1) {
            // URLEncoder throws this when the configured encoding name is unknown; it is reported
            // unchecked, like the read paths.
            throw new RuntimeException(CloudClient.getEncoding() + " encoding is unsupported");
        } catch (IOException e) {
            throw new CloudRepositoryException("Could not open connection to Cloud Service", e);
        } finally {
            // Runs on success and on every failure, resetting the JVM-wide default Authenticator
            // to GlobalAuthenticator after the move.
            Authenticator.setDefault(GlobalAuthenticator.getInstance());
        }
    }

    /**
     * Stores a process on a Cloud server
     */
    public PropertyEntry storeProcess(String repositoryId, String location, String xml) throws CloudRepositoryException {
        // refresh the auth token if it is about to expire

        if(CloudClient.INSTANCE.isLoggedIn() && CloudClient.INSTANCE.doesAuthTokenExpireInLessThanOneHour()) {
            // Uploads have no 401 retry, so a token with under an hour left is renewed before the
            // request is opened.
            CloudClient.INSTANCE.invalidateAuthToken(true);
        }

        HttpURLConnection connection;

        try {
            // doOutput is true because the process XML is written as the request body.
            connection = openConnection(createURI(repositoryId, location, null, Operation.NONE), "PUT", true, true);
            // Marks the body as a process using the content type string from
            // RMContentType.PROCESS.
            connection.setRequestProperty(CONTENT_TYPE, RMContentType.PROCESS.getContentTypeString());
        } catch (IOException e) {
            throw new CloudRepositoryException("Error during storing Process:" + e.getMessage(), e);
        }

        // Try-with-resources closes the stream after the response code has been read inside the
        // block.
        try (OutputStream out = connection.getOutputStream()) {
            // The XML is encoded with the same client encoding used when processes are read back
            // in getProcess.
            out.write(xml.getBytes(Charset.forName(CloudClient.getEncoding())));
            // Reading the response code sends the request and waits for the server's answer.
            int responseCode = connection.getResponseCode();
            String responseMsg = connection.getResponseMessage();
            // Success is 200 or 201; the quota status gets the localized message, and every other
            // code is logged with the server text.
            if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_CREATED) {
                if(responseCode == HTTP_STATUS_CODE_QUOTA_EXCEEDED) {
                    throw new CloudRepositoryException(I18N.getMessage(I18N.getErrorBundle(), "cloud.error.quota_exceeded"));
                } else {
                    LogService.getRoot().log(Level.WARNING, "Could not upload object: " + responseCode + ": " + responseMsg);
                    throw new CloudRepositoryException("Error uploading object.");
                }
            }
        } catch (IOException e) {
            // Also catches the IOException from the write itself; the cause is logged here rather
            // than chained to the thrown exception.
            LogService.getRoot().log(Level.WARNING, "Could not upload object: " + e, e);
            throw new CloudRepositoryException("Could not upload object");
        }

        // Reached only after a 200 or 201, and reads the JSON body of the successful response into
        // the stored entry's properties.
        return readPropertyEntry(connection);

    }

    /**
     * Gets a process from a Cloud server.
     */
    public String getProcess(String repositoryId, String location) throws CloudRepositoryException {
        InputStreamReader inputStreamReader = null;
        try {
            // The same unqueried GET as folder content; the process is returned as its raw text.
            inputStreamReader = new InputStreamReader(openInputStream(repositoryId, location, null), CloudClient.getEncoding());
        } catch (UnsupportedEncodingException e1) {
            throw new RuntimeException(CloudClient.getEncoding() + " encoding is unsupported");
        }
        // Returns the body as read by CloudUtilities; failures are reported with the
        // folder-content message shared by all text reads.
        return readAllLinesFromInput(inputStreamReader);
    }

    /**
     * Gets a properties entry a Cloud server.
     */
    public PropertyEntry getProperty(String repositoryId, String location) throws CloudRepositoryException {
        InputStreamReader inputStreamReader = null;
        try {
            // "?type=properties" asks the server for the entry's property record instead of its
            // content.
            inputStreamReader = new InputStreamReader(openInputStream(repositoryId, location, "?type=properties"), CloudClient.getEncoding());
        } catch (UnsupportedEncodingException e1) {
            throw new RuntimeException(CloudClient.getEncoding() + " encoding is unsupported");
        }

        try {
            return JacksonUtilities.parseJacksonString(readAllLinesFromInput(inputStreamReader), PropertyEntry.class);
        } catch (IOException e) {
            throw new CloudRepositoryException("Server did not send valid property content.", e);
        }
    }

    /**
     * Returns the SolreVex {@link MetaData} for a entry located on a Cloud server.
     */
    public MetaData getMetaData(String repositoryId, String location) throws CloudRepositoryException {
        // "?type=md" fetches the stored metadata; try-with-resources closes the download stream
        // whether deserialization succeeds or fails.
        try (InputStream in = openInputStream(repositoryId, location, "?type=md")) {
            Object result = IOObjectSerializer.getInstance().deserialize(in);
            // The serializer returns a plain Object, so a result that is not MetaData is rejected
            // with its class in the message.
            if (!(result instanceof MetaData)) {
                throw new CloudRepositoryException("Server did not send MetaData, but instance of " + result.getClass());
            } else {
                return (MetaData) result;
            }
        } catch (IOException e) {
            throw new CloudRepositoryException("Cannot deserialize MetaData: " + e, e);
        }
    }

    /**
     * Open an input stream which can be used for reading an entry on a Cloud server.
     *
     * @return an input stream for the entry's data
     * @throws CloudRepositoryException in case the Repository Entry cannot be located
     */
    public InputStream openInputStream(String repositoryId, String location, String query) throws CloudRepositoryException {
        try {
            // Every read goes through here: a GET without a body, with the optional query appended
            // as-is after the escaped location.
            HttpURLConnection connection = openConnection(createURI(repositoryId, location, query, Operation.NONE), "GET", false, true);

            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                connection.disconnect();
                // auth-token might have expired, try to login again.
                CloudClient.INSTANCE.invalidateAuthToken(true);
                connection = openConnection(createURI(repositoryId, location, query, Operation.NONE), "GET", false, true);
                code = connection.getResponseCode();
            }
            isConnectionForbidden(connection);

            // Any status other than 200 after the optional retry, such as a missing entry, is
            // reported as a download failure.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new CloudRepositoryException("Could not download object from Cloud Service");
            }

            // The caller receives the live response stream and must close it; getMetaData and
            // getIOObject do so with try-with-resources.
            return connection.getInputStream();
        } catch (IOException e) {
            throw new CloudRepositoryException("Could not open connection to Cloud Service", e);
        }
    }

    /**
     * Open an output stream which can be used for writing an entry on a Cloud server.
     *
     * @return an output stream where the entry's data can be written to
     * @throws CloudRepositoryException in case the Repository Entry cannot be located
     */
    public OutputStream openOutputStream(String repositoryId, String location, String query, String mimeType) throws CloudRepositoryException {
        try {
            // The same up-front token renewal as the store methods, because this path has no 401
            // retry either.
            if(CloudClient.INSTANCE.isLoggedIn() && CloudClient.INSTANCE.doesAuthTokenExpireInLessThanOneHour()) {
                CloudClient.INSTANCE.invalidateAuthToken(true);
            }
            HttpURLConnection connection = openConnection(createURI(repositoryId, location, query, Operation.NONE), "PUT", true, true);
            // The caller supplies the MIME type, unlike the store methods, which use fixed
            // RMContentType values.
            connection.setRequestProperty(CONTENT_TYPE, mimeType);
            // The server's verdict is not read here. It is checked when the caller closes the
            // returned stream, so a failed upload shows up as an IOException from close.
            return createOutputStreamWrapper(connection);
        } catch (IOException e) {
            throw new CloudRepositoryException("Could not open connection to Cloud Service", e);
        }
    }

    /**
     * Store the provided IOObjetc on a Cloud server.
     *
     * @return a {@link PropertyEntry} representing the properties of the stored on the server.
     * @throws CloudRepositoryException in case the io object cannot be located on the Server
     */
    public PropertyEntry storeIOObject(String repositoryId, final String location, final IOObject ioobject, ProgressListener progressListener)
            throws CloudRepositoryException {

        // Progress is coarse: 0 before the upload and 100 only after a successful response, so
        // failures leave it at 0.
        if (progressListener != null) {
            progressListener.setTotal(100);
            progressListener.setCompleted(0);
        }

        // see storeProcess for explanation
        if(CloudClient.INSTANCE.isLoggedIn() && CloudClient.INSTANCE.doesAuthTokenExpireInLessThanOneHour()) {
            CloudClient.INSTANCE.invalidateAuthToken(true);
        }

        HttpURLConnection connection;
        try {
            connection = openConnection(createURI(repositoryId, location, null, Operation.NONE), "PUT", true, true);
            connection.setRequestProperty(CONTENT_TYPE, RMContentType.IOOBJECT.getContentTypeString());
        } catch (IOException e) {
            throw new CloudRepositoryException("Could not open connection to Cloud Service", e);
        }

        try {
            // The wrapper delays the status check until close, which the finally block below
            // always calls.
            OutputStream out = createOutputStreamWrapper(connection);
            try {
                IOObjectSerializer.getInstance().serialize(out, ioobject);
            } catch (OutOfMemoryError e) {
                // Running out of memory during serialization is turned into a repository error
                // instead of propagating as an Error.
                throw new CloudRepositoryException("File size too large");
            } catch (IOException e) {
                throw new CloudRepositoryException("Error while storing IOObject: " + e.getMessage(), e);
            } finally {
                // Closing the wrapper reads the server's response code; if that close throws, its
                // exception replaces any exception already thrown during serialization.
                try {
                    out.close();
                } catch (IOException e1) {
                    throw new CloudRepositoryException("Error while storing IOObject: " + e1.getMessage(), e1);
                }
            }
            // The status read during close is checked again with the same 403, quota and success
            // rules as the other uploads.
            isConnectionForbidden(connection);
            int responseCode = connection.getResponseCode();
            String responseMsg = connection.getResponseMessage();
            if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_CREATED) {
                if(responseCode == HTTP_STATUS_CODE_QUOTA_EXCEEDED) {
                    throw new CloudRepositoryException(I18N.getMessage(I18N.getErrorBundle(), "cloud.error.quota_exceeded"));
                } else {
                    LogService.getRoot().log(Level.WARNING, "Could not upload object: " + responseCode + ": " + responseMsg);
                    throw new CloudRepositoryException("Error uploading object.");
                }
            }
        } catch (IOException e) {
            LogService.getRoot().log(Level.WARNING, "Could not upload object: " + e, e);
            throw new CloudRepositoryException("Could not upload object", e);
        }


        if (progressListener != null) {
            progressListener.setCompleted(100);
        }
        // Parses the server's JSON reply into the PropertyEntry returned to the caller.
        return readPropertyEntry(connection);
    }

    /**
     * Store the MetaData of the provided IOObjetc on a Cloud server.
     *
     * @return a {@link PropertyEntry} representing the properties of the stored on the server.
     * @throws CloudRepositoryException in case the io object cannot be located on the Server
     */
    public PropertyEntry storeMetaData(String repositoryId, final String location, final IOObject ioobject) throws CloudRepositoryException {
        // Metadata is derived from the object locally, before any connection is opened.
        MetaData metaData = MetaData.forIOObject(ioobject);

        if(CloudClient.INSTANCE.isLoggedIn() && CloudClient.INSTANCE.doesAuthTokenExpireInLessThanOneHour()) {
            CloudClient.INSTANCE.invalidateAuthToken(true);
        }

        HttpURLConnection connection;
        try {
            // The object's class name is sent URL-encoded alongside the metadata; for example
            // "a.B$C" becomes "a.B%24C".
            connection = openConnection(createURI(repositoryId, location, "?type=md&className=" + URLEncoder.encode(ioobject.getClass().getName(), CloudClient.getEncoding()), Operation.NONE), "PUT", true, true);
            connection.setRequestProperty(CONTENT_TYPE, RMContentType.METADATA.getContentTypeString());
        } catch (IOException e) {
            throw new CloudRepositoryException("Could not open connection to Cloud Service", e);
        }

        // Writes straight to the connection's stream rather than the wrapper, so the status is
        // checked explicitly below, before try-with-resources closes the stream.
        try (OutputStream out = connection.getOutputStream()) {
            IOObjectSerializer.getInstance().serialize(out, metaData);
            // make sure response codes will be gathered
            isConnectionForbidden(connection);
            int responseCode = connection.getResponseCode();
            String responseMsg = connection.getResponseMessage();
            if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_CREATED) {
                if(responseCode == HTTP_STATUS_CODE_QUOTA_EXCEEDED) {
                    throw new CloudRepositoryException(I18N.getMessage(I18N.getErrorBundle(), "cloud.error.quota_exceeded"));
                } else {
                    LogService.getRoot().log(Level.WARNING, "Could not upload object: " + responseCode + ": " + responseMsg);
                    throw new CloudRepositoryException("Error uploading object.");
                }
            }
        } catch (IOException e) {
            LogService.getRoot().log(Level.WARNING, "Could not upload object: " + e, e);
            throw new CloudRepositoryException("Could not upload object", e);
        }

        return readPropertyEntry(connection);
    }


    /**
     * Returns the SolreVex IOObject corresponding to the entry on Cloud server.
     */
    public IOObject getIOObject(final String repositoryId, final String location, ProgressListener progressListener) throws CloudRepositoryException {
        // Progress is reset to 0 of 100 and, through finally, set to 100 whether the download
        // succeeds or fails.
        if (progressListener != null) {
            progressListener.setTotal(100);
            progressListener.setCompleted(0);
        }
        // An unqueried GET returns the serialized object itself; the stream is closed when this
        // block exits.
        try (InputStream in = openInputStream(repositoryId, location, null)) {
            Object result = IOObjectSerializer.getInstance().deserialize(in);
            if (!(result instanceof IOObject)) {
                throw new CloudRepositoryException("Server did not send I/O-Object, but instance of " + result.getClass());
            } else {
                return (IOObject) result;
            }
        } catch (IOException e) {
            throw new CloudRepositoryException("Cannot deserialize I/O-Object: " + e, e);
        } finally {
            if (progressListener != null) {
                progressListener.setCompleted(100);
            }
        }
    }


    /**
     * Creates a RM Cloud URI based on repository and location.
     */
    private String createURI(String repositoryId, String location, String query, Operation operation) throws CloudRepositoryException {
        // Builds base + operation + id + escaped location. Example: id "r", location "/a b", query
        // "?type=folder" and NONE give base + "/r/a%20b?type=folder"; a null query adds nothing.
        String uri = CloudClient.getRepositoryURI() + operation + repositoryId + escapeLocationURL(location);
        uri += query != null ? query : "";

        try {
            // Passing the string through URI and toASCIIString turns any remaining non-ASCII
            // characters into percent escapes; a syntax error is reported unchecked.
            return new URI(uri).toASCIIString();
        } catch (URISyntaxException e) {
            // this should not happen
            throw new RuntimeException("CloudRepository URI is invalid");
        }
    }

    /**
     * Encodes each path segment separately so the "/" separators survive. Example: "/a b/c" splits
     * into "", "a b" and "c", giving "/a+b/c" and then "/a%20b/c". split drops trailing empty
     * segments, so "/a/" becomes "/a", while "" stays "".
     */
    private String escapeLocationURL(String location) {
        StringBuilder b = new StringBuilder();
        boolean first = true;
        for (String component : location.split("/")) {
            if (!first) {
                b.append("/");
            }
            try {
                b.append(URLEncoder.encode(component, CloudClient.getEncoding()));
                first = false;
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(CloudClient.getEncoding() + " encoding is unsupported");
            }
        }
        // URLEncoder writes spaces as "+", which is not a space in a path. A real "+" in a name
        // was already encoded as "%2B", so only spaces are changed.
        return b.toString().replace("+", "%20");
    }

    /**
     * Opens a connection to the given URI.
     *
     * @param uri           the SolreVex Cloud URI
     * @param requestMethod e.g. GET, PUT, DELETE
     * @param doOutput      defines if there will be some output
     * @param doInput       defines if the connection can be used for input
     */
    private HttpURLConnection openConnection(String uri, String requestMethod, boolean doOutput, boolean doInput) throws IOException, CloudRepositoryException {
        HttpURLConnection connection = null;
        try {
            // CloudClient owns authentication and the HTTP setup; this method only translates its
            // exceptions.
            connection = CloudClient.INSTANCE.openConnection(uri, requestMethod, doOutput, doInput);
        } catch (ServerAPILevelIncompatibleException e) {
            throw new CloudRepositoryException(e.getMessage());
        } catch (BroadcastException e) {
            throw new CloudRepositoryException(e.getMessage());
        } catch (EULAException e) {
            throw new CloudRepositoryException(e.getMessage());
        } catch (CloudClientException e) {
            // any other cloud client exception means we have an "invalid repository entry", i.e. wrong
            // credentials
            throw new CloudRepositoryException("Cannot access cloud repository without correct credentials.");
        }

        return connection;
    }

    /**
     * Returns normally unless the status is 403, in which case it disconnects and throws. Calling
     * getResponseCode sends the request if it has not been sent yet.
     */
    private void isConnectionForbidden(HttpURLConnection connection) throws IOException, CloudRepositoryException {
        if (connection.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
            connection.disconnect();
            throw new CloudRepositoryException("User credentials do not have access to this repository!");
        }
    }

    private PropertyEntry readPropertyEntry(HttpURLConnection connection) throws CloudRepositoryException {
        StringBuilder content = new StringBuilder();
        // The body is decoded as UTF-8, whatever client encoding is configured for the other
        // reads.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
            String line = reader.readLine();
            // Lines are appended without separators; JSON parsing does not depend on line breaks,
            // so the result is unaffected.
            while (line != null) {
                content.append(line);
                line = reader.readLine();
            }
        } catch (IOException e) {
            throw new CloudRepositoryException("Could not read property content.", e);
        }
        try {
            return JacksonUtilities.parseJacksonString(content.toString(), PropertyEntry.class);
        } catch (IOException e) {
            throw new CloudRepositoryException("Server did not send valid property content.", e);
        }
    }

    /**
     * Gets the raw request stream up front, so connection errors are reported before the caller
     * writes anything.
     */
    private OutputStream createOutputStreamWrapper(final HttpURLConnection connection) throws CloudRepositoryException {
        OutputStream out;
        try {
            out = connection.getOutputStream();
        } catch (IOException e) {
            try {
                // Reading the status can itself fail; the secondary error is then logged with the
                // original cause attached.
                LogService.getRoot().log(Level.WARNING, "Could not upload object: " + connection.getResponseCode() + ": " + connection.getResponseMessage(), e);
            } catch (IOException e1) {
                LogService.getRoot().log(Level.WARNING, "Could not upload object: " + e1.getMessage(), e);
            }
            throw new CloudRepositoryException("Could not upload object");
        }

        // Passes every write and flush through unchanged; only close adds behavior.
        return new OutputStream() {

            @Override
            public void flush() throws IOException {
                out.flush();
            }

            @Override
            public void write(byte[] b) throws IOException {
                out.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
            }

            @Override
            public void write(int b) throws IOException {
                out.write(b);
            }

            @Override
            public void close() throws IOException {
                // The base OutputStream.close does nothing; closing the underlying stream finishes
                // the request body before the status is read.
                super.close();
                out.close();
                // get the server response here to determine if writing was okay
                int code = connection.getResponseCode();
                String error = connection.getResponseMessage();
                // The quota status keeps its localized text in the IOException, and other
                // non-200/201 codes are logged with the server message before failing.
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_CREATED) {
                    if(code == HTTP_STATUS_CODE_QUOTA_EXCEEDED) {
                        throw new IOException(I18N.getMessage(I18N.getErrorBundle(), "cloud.error.quota_exceeded"));
                    } else {
                        LogService.getRoot().log(Level.WARNING, "Upload failed. Server response: " + code + ": " + error);
                        throw new IOException("Upload failed");
                    }
                }
            }
        };
    }

    /**
     * Shared by all text reads. The false flag goes unchanged to CloudUtilities, and every read
     * error carries the folder-content message.
     */
    private String readAllLinesFromInput(InputStreamReader inputStreamReader) throws CloudRepositoryException {
        try {
            return CloudUtilities.readAllLinesFromInput(inputStreamReader, false);
        } catch (IOException e) {
            throw new CloudRepositoryException("Could not read folder content.", e);
        }
    }
}
