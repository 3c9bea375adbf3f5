/*
 * REST client used for servers from version 9.0.0 SNAPSHOT up to the next version registered in
 * RMServerClientProvider, adding three calls on top of ServerClient. The blacklist check and both
 * global search lookups build a relative service path plus a URL-encoded query, open a connection
 * through the inherited getHTTPConnection and read the reply. getJwtClaim fetches a token from the
 * token service and decodes the claim from its middle part with the shared MAPPER.
 */
package com.solrevex.extension.remote.repository.remote.client;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.solrevex.extension.remote.repository.remote.SolreVexServerConfiguration;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.internal.remote.ResponseContainer;
import com.solrevex.tools.config.jwt.JwtClaim;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * A rest client for the Server.
 *
 * <p>
 * <strong>NOT API. DO NOT USE.</strong>
 * </p>
 *
 */
class ServerClient_9_0_0 extends ServerClient {

    /**
     * Positions of the three dot-separated JWT parts after splitting; getJwtClaim reads only the
     * payload at index 1.
     */
    protected static final int JWT_HEADER = 0;
    protected static final int JWT_PAYLOAD = 1;
    protected static final int JWT_SIGNATURE = 2;

    /**
     * Only idToken is bound from the token service reply; any other JSON properties are skipped
     * instead of failing the mapping.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    static class JwtWrapper {

        private String idToken;

        String getIdToken() {
            return idToken;
        }

        public void setIdToken(String idToken) {
            this.idToken = idToken;
        }
    }

    /**
     * Its length, 3, is the part count a token must have to be accepted.
     */
    protected static final int[] JWT_STRUCTURE = new int[]{JWT_HEADER, JWT_PAYLOAD, JWT_SIGNATURE};

    protected static final String JWT_SEPARATOR_REGEX = "\\.";

    protected static final String API_REST_REPOSITORY_FILE_BLACKLIST = "api/rest/repository/fileBlacklist";

    protected static final String API_REST_REMOTE_REPO_DETAILS = "api/rest/globalsearch/repo/details";
    protected static final String API_REST_REMOTE_REPO_SUMMARY = "api/rest/globalsearch/repo/summary";

    protected static final String TOKENSERVICE_RELATIVE_URL = "internal/jaxrest/tokenservice";

    ServerClient_9_0_0(SolreVexServerConfiguration configuration) {
        super(configuration);
    }

    @Override
    public boolean isFileExtensionBlacklisted(String originalFilename) throws IOException, RepositoryException {
        if (originalFilename == null) {
            return false;
        }
        // The name is sent URL-encoded, so "a b.exe" becomes "?name=a+b.exe".
        String query = "?name=" + URLEncoder.encode(originalFilename, StandardCharsets.UTF_8.name());
        HttpURLConnection conn = getHTTPConnection(API_REST_REPOSITORY_FILE_BLACKLIST, query, true);
        String response = ClientUtil.readResponse(conn);
        // The body is read before the code is checked so it can serve as the error message;
        // ClientUtil joins lines without separators, and parseBoolean yields true only for "true"
        // in any letter case.
        ClientUtil.requireResponseCode(conn, response, 200);
        return Boolean.parseBoolean(response);
    }

    @Override
    public JwtClaim getJwtClaim() throws RepositoryException, IOException {
        URLConnection connection = getHTTPConnection(TOKENSERVICE_RELATIVE_URL, true);
        if (connection == null) {
            throw new RepositoryException("Could not connect to TokenService.");
        }

        try (InputStream inputStream = connection.getInputStream()) {
            JwtWrapper wrapper = MAPPER.readValue(inputStream, JwtWrapper.class);
            // String.split drops trailing empty strings, so a token such as "h.p." yields two
            // parts and is rejected by the length check below.
            String[] token = wrapper.getIdToken().split(JWT_SEPARATOR_REGEX);
            if (token.length != JWT_STRUCTURE.length) {
                throw new RepositoryException("Invalid response from TokenService.");
            }
            String base64Body = token[JWT_PAYLOAD];
            // The URL-safe decoder throws IllegalArgumentException on characters outside its
            // alphabet. The catch below turns that into a RepositoryException.
            byte[] jsonBody = Base64.getUrlDecoder().decode(base64Body);
            return MAPPER.readValue(jsonBody, JwtClaim.class);
        } catch (IllegalArgumentException | JsonMappingException e) {
            throw new RepositoryException("Invalid response from TokenService.", e);
        }
    }

    @Override
    public ResponseContainer getGlobalSearchItemDetails(String path) throws RepositoryException, IOException {
        return getGlobalSearchItemInternal(path, API_REST_REMOTE_REPO_DETAILS);
    }

    @Override
    public ResponseContainer getGlobalSearchItemSummary(String path) throws RepositoryException, IOException {
        return getGlobalSearchItemInternal(path, API_REST_REMOTE_REPO_SUMMARY);
    }

    protected ResponseContainer getGlobalSearchItemInternal(String path, String service) throws IOException, RepositoryException {
        // The path becomes the subfolder parameter, e.g. "/home/my data" is sent as
        // "?subfolder=%2Fhome%2Fmy+data"; the request is a GET with caching and user interaction
        // off.
        HttpURLConnection conn = getHTTPConnection(service, "?subfolder=" + URLEncoder.encode(path, StandardCharsets.UTF_8.name()), true);
        conn.setRequestMethod("GET");
        conn.setUseCaches(false);
        conn.setAllowUserInteraction(false);
        conn.setRequestProperty("Content-Type", "application/json");
        return containerizeAndClose(conn);
    }
}
