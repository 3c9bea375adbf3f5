/*
 * Extends the 9.5.0 client with execution backend calls for listing queues and for creating and
 * fetching versioned repositories, plus a JWT getter that reuses a stored token. Each request
 * method opens a connection and attaches JWT auth through loadAndSetJwtAuth. Where the call has a
 * body, it writes one as JSON with MAPPER. It then branches on the response code: 200 is parsed
 * into the result type, and other codes go to handleFailedExecutionsRequest. Headers and body must
 * be set before getResponseCode, which sends the request.
 */
package com.solrevex.extension.remote.repository.remote.client;

import com.fasterxml.jackson.databind.type.CollectionType;
import com.solrevex.extension.remote.repository.remote.SolreVexServerConfiguration;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.internal.remote.ServerQueueInformation;
import com.solrevex.repository.internal.remote.VersionedRepositoryInformation;
import com.solrevex.repository.internal.remote.VersionedRepositoryRequest;
import com.solrevex.tools.ValidationUtilV2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Client for communication with a SolreVex Server of version at least 9.7.0
 */
class ServerClient_9_7_0 extends ServerClient_9_5_0 {

	/**
	 * Both paths build on EXECUTION_BACKEND_PATH from the superclass. EXECUTIONS_REPOSITORIES is
	 * protected because ServerClient_9_9_0 builds its checkProcess path on it.
	 */
	private static final String EXECUTIONS_QUEUES = EXECUTION_BACKEND_PATH + "queues";
	protected static final String EXECUTIONS_REPOSITORIES = EXECUTION_BACKEND_PATH + "repositories";

	/**
	 * @param configuration the configuration
	 */
	ServerClient_9_7_0(final SolreVexServerConfiguration configuration) {
		super(configuration);
	}

	/**
	 * Returns the stored token string unchanged when it has any non-whitespace text. Only a null
	 * or blank token triggers loadJwtWrapper, and the fresh id token then gets a "Bearer " prefix,
	 * which getJwtClaim strips again before decoding.
	 */
	@Override
	public String getJwtToken() throws IOException, RepositoryException {
		// First check already generated JWT Token
		String jwtToken = getJwtTokenString();

		// Load a new token if none is present
		if (StringUtils.stripToNull(jwtToken) == null) {
			final JwtWrapper jwtWrapper = loadJwtWrapper(configuration);
			if (jwtWrapper == null) {
				throw new RepositoryException("Could not query JWT token, was null!");
			} else {
				jwtToken = "Bearer " + jwtWrapper.getIdToken();
			}
		}
		return jwtToken;
	}

	@Override
	public List<ServerQueueInformation> getAvailableQueues() throws IOException, RepositoryException {
		HttpURLConnection connection = getHTTPConnection(EXECUTIONS_QUEUES, true);
		// Auth headers are set before getResponseCode, because that call sends the request and
		// headers can no longer be changed afterwards.
		loadAndSetJwtAuth(connection);
		if (connection.getResponseCode() == 200) {
			try (final InputStream inputStream = connection.getInputStream()) {
				// A CollectionType is built because List.class alone loses the element type. With
				// it, each JSON array element becomes a ServerQueueInformation instead of a map.
				CollectionType listJavaType = MAPPER.getTypeFactory().constructCollectionType(List.class, ServerQueueInformation.class);
				return MAPPER.readValue(inputStream, listJavaType);
			}
		} else {
			handleFailedExecutionsRequest(connection);
		}
		// Return empty list because failure is already logged
		return Collections.emptyList();
	}

	@Override
	public VersionedRepositoryInformation createVersionedRepository(final String name, final String displayName, final String description, final VersionedRepositoryRequest.RepositorySecret secret, final List<VersionedRepositoryRequest.RepositoryPermission> permissions, final boolean lfsEnabled) throws IOException, RepositoryException {
		HttpURLConnection connection = getHTTPConnection(EXECUTIONS_REPOSITORIES, true);
		loadAndSetJwtAuth(connection);
		// Method, output flag and content type must be set before getOutputStream opens the
		// request body.
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/json");

		final VersionedRepositoryRequest request = new VersionedRepositoryRequest();
		request.setName(ValidationUtilV2.requireNonNull(name, "name"));
		request.setDisplayName(ValidationUtilV2.requireNonNull(displayName, "displayName"));
		request.setDescription(description);
		request.setPermissions(permissions);
		request.setSecret(secret);
		request.setLfsEnabled(lfsEnabled);

		try (final OutputStream outputStream = connection.getOutputStream()) {
			MAPPER.writeValue(outputStream, request);
		}

		if (connection.getResponseCode() == 200) {
			try (final InputStream inputStream = connection.getInputStream()) {
				return MAPPER.readValue(inputStream, VersionedRepositoryInformation.class);
			}
		} else {
			handleFailedExecutionsRequest(connection);
		}

		// Return empty, but failure is already logged
		return new VersionedRepositoryInformation();
	}

	@Override
	public VersionedRepositoryInformation getVersionedRepository(final String name) throws IOException, RepositoryException {
		HttpURLConnection connection = getHTTPConnection(EXECUTIONS_REPOSITORIES + "/" + ValidationUtilV2.requireNonNull(name, "name"), true);
		loadAndSetJwtAuth(connection);
		int responseCode = connection.getResponseCode();
		if (responseCode == 200) {
			try (final InputStream inputStream = connection.getInputStream()) {
				return MAPPER.readValue(inputStream, VersionedRepositoryInformation.class);
			}
		} else if (responseCode == 404) {
			// A 404 yields null, so callers can tell a missing repository apart from other
			// failures, which go to handleFailedExecutionsRequest.
			return null;
		} else {
			handleFailedExecutionsRequest(connection);
		}
		// Return empty but failure is already logged
		return new VersionedRepositoryInformation();
	}

}
