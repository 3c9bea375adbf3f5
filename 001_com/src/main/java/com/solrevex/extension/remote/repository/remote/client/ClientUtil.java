package com.solrevex.extension.remote.repository.remote.client;

import com.solrevex.io.process.XMLTools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Utility methods for the server client implementations.
 *
 */
public final class ClientUtil {

    private ClientUtil() {
        throw new UnsupportedOperationException("Do not instantiate ClientUtil");
    }

    /**
     * Compute a unique server UUID
     * @param baseUrl the server URL
     * @return a pretty unique UUID for every server
     */
    public static String createServerUUID(String baseUrl) {
        // Name-based (MD5, version 3) UUID, so the same URL string always gives the same id. Any
        // textual difference, such as a trailing slash, gives a different id. A null URL throws.
        return UUID.nameUUIDFromBytes(baseUrl.getBytes(StandardCharsets.UTF_8)).toString();
    }

    /**
     * Check whether a paid version is running on the server, based on the {@link InstanceData#getEdition()} string.
     *
     * @return whether the server has a paid version or not
     */
    public static boolean isPaidServer(String serverEdition) {
        // Only these four exact, case-sensitive editions count as paid. Null or any other value
        // gives false.
        return "small".equals(serverEdition) ||
                "medium".equals(serverEdition) ||
                "unlimited".equals(serverEdition) ||
                "unit".equals(serverEdition);
    }

    /**
     * Reads the response from the given {@link java.net.HttpURLConnection}.
     *
     * @param connection
     *         the connection
     * @return the response string
     * @throws java.io.IOException if reading fails
     */
    static String readResponse(HttpURLConnection connection) throws IOException {
        if (connection == null) {
            // A missing connection yields null rather than an exception.
            return null;
        }
        // readLine strips line breaks, so a multi-line body comes back joined into one line with
        // no separator.
        try (BufferedReader streamReader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
            StringBuilder response = new StringBuilder();
            String inputStr;
            while ((inputStr = streamReader.readLine()) != null) {
                response.append(inputStr);
            }
            return response.toString();
        }
    }

    /**
     * Returns a document representing the result given by the passed URL connection.
     *
     * @param connection
     *         the request
     * @return the document result
     * @throws java.io.IOException
     *         if an I/O error occurred
     * @throws org.xml.sax.SAXException
     *         if the result of the connection is invalid xml
     */
    static Document readDocument(URLConnection connection) throws IOException, SAXException {
        try (InputStream inputStream = connection.getInputStream()) {
            return XMLTools.parse(inputStream);
        }
    }

    /**
     * Checks whether the response code is contained in the given allowed response codes. If not, throws an IOException indicating the RM Server error.
     *
     * @param connection the actual connection to check
     * @param msg the resulting string
     * @param allowedResponseCodes the allowed response codes
     * @throws IOException thrown if the connection did not result in an allowed response code
     */
    static void requireResponseCode(HttpURLConnection connection, String msg, Integer...allowedResponseCodes) throws IOException {
        int code = connection.getResponseCode();
        // The int is boxed to Integer so it can match the varargs entries. With no allowed codes
        // given, every response fails.
        if (!Arrays.asList(allowedResponseCodes).contains(code)) {
            throw new IOException("Request failed. AI Hub responded with code " + code + ": " + msg);
        }
    }
}
