package com.solrevex.extension.remote.repository.remote.client;

import com.solrevex.extension.remote.repository.remote.SolreVexServerConfiguration;
import com.solrevex.extension.remote.repository.remote.model.ServerExecutionBackendError;
import com.solrevex.extension.remote.repository.remote.model.VaultEntry;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.internal.remote.JobScheduleInformation;
import com.solrevex.repository.internal.remote.JobScheduleRequest;
import com.solrevex.repository.internal.remote.RemoteCreateVaultInformation;
import com.solrevex.repository.internal.remote.RemoteVaultEntry;
import com.solrevex.tools.ValidationUtilV2;
import com.solrevex.tools.WebServiceTools;
import com.solrevex.tools.config.jwt.JwtClaim;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.io.IOUtils;

/**
 * Client for communication with a SolreVex Server of version at least 9.3.0
 */
class ServerClient_9_3_0 extends ServerClient_9_0_3 {

	/**
	 * Vault reads and writes use this path, and the detail check below uses
	 * EXECUTIONS_CONNECTIONS_DETAILS.
	 */
	private static final String EXECUTIONS_CONNECTIONS = EXECUTION_BACKEND_PATH + "connections/";
	private static final String EXECUTIONS_CONNECTIONS_VAULT = EXECUTIONS_CONNECTIONS + "vault";
	private static final String EXECUTIONS_CONNECTIONS_DETAILS = EXECUTIONS_CONNECTIONS + "detail";
	private static final String EXECUTIONS_SCHEDULES = EXECUTION_BACKEND_PATH + "schedules";
	/**
	 * @param configuration the configuration
	 */
	ServerClient_9_3_0(final SolreVexServerConfiguration configuration) {
		super(configuration);
	}

	@Override
	public RemoteVaultEntry[] loadVaultInfo(String repoLocation) throws RepositoryException {
		try {
			// The location goes into the query string, so it is UTF-8 URL-encoded. Spaces and
			// slashes then reach the server as one parameter value.
			HttpURLConnection connection = getHTTPConnection(EXECUTIONS_CONNECTIONS_VAULT, "?location=" + URLEncoder.encode(repoLocation, StandardCharsets.UTF_8.name()), false);
			// The auth header must be set before getResponseCode(), because that call sends the
			// request.
			loadAndSetJwtAuth(connection);
			// Only 200 counts as success here. A 204 or any other status becomes a
			// RepositoryException that carries the status and message.
			if (connection.getResponseCode() != 200) {
				throw new RepositoryException("Received " + connection.getResponseCode() + " when trying to read the Vault for " + repoLocation + ". Message: " + connection.getResponseMessage());
			}
			try (final InputStream inputStream = connection.getInputStream()) {
				return MAPPER.readValue(inputStream, RemoteVaultEntry[].class);
			}
		} catch (IOException e) {
			// Connection and JSON parse failures are wrapped, so callers only have to handle
			// RepositoryException.
			throw new RepositoryException("Loading from the Vault failed for " + repoLocation, e);
		}
	}

	@Override
	public void createVaultEntry(final String path, final List<RemoteCreateVaultInformation> entries) throws IOException, RepositoryException {
		Objects.requireNonNull(path);
		Objects.requireNonNull(entries);

		HttpURLConnection connection = getHTTPConnection(EXECUTIONS_CONNECTIONS_VAULT, true);
		loadAndSetJwtAuth(connection);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "application/json");

		connection.setDoInput(true);
		connection.setDoOutput(true);
		VaultEntry requestData = new VaultEntry();
		requestData.setLocation(path);
		requestData.setEntries(entries);
		// The body must be written before getResponseCode(). Method, headers and doOutput must be
		// set before getOutputStream() opens the connection, or HttpURLConnection rejects them.
		try (final OutputStream outputStream = connection.getOutputStream()) {
			MAPPER.writeValue(outputStream, requestData);
		}
		// Both 200 and 204 mean the entries were stored. Any other status is turned into an
		// exception.
		if (connection.getResponseCode() != 200 && connection.getResponseCode() != 204) {
			handleFailedExecutionsRequest(connection);
		}
	}

	@Override
	public void checkConnectionAvailable(String path) throws IOException, RepositoryException {
		Objects.requireNonNull(path);

		HttpURLConnection connection = getHTTPConnection(EXECUTIONS_CONNECTIONS_DETAILS, "?location=" + URLEncoder.encode(path, StandardCharsets.UTF_8.name()), true);
		loadAndSetJwtAuth(connection);
		if (connection.getResponseCode() != 200) {
			handleFailedExecutionsRequest(connection);
		}
	}

	@Override
	public boolean supportsConnections() {
		return true;
	}

	@Override
	public JobScheduleInformation scheduleJob(final String repositoryLocation, final String queueName, final String cronExpression, final Map<String, String> contextMacros, final List<String> inputLocations, final List<String> outputLocations, final Long startAt, final Long endAt, final Long maxTTL) throws IOException, RepositoryException {
		HttpURLConnection connection = getHTTPConnection(EXECUTIONS_SCHEDULES, true);
		loadAndSetJwtAuth(connection);
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/json");

		final JobScheduleRequest schedule = new JobScheduleRequest();
		// Only the location is required. All other fields may be null and are serialized as given.
		schedule.setLocation(ValidationUtilV2.requireNonNull(repositoryLocation, "repositoryLocation"));
		schedule.setQueueName(queueName);
		schedule.setCronExpression(cronExpression);
		schedule.setMacros(contextMacros);
		schedule.setInputLocations(inputLocations);
		schedule.setOutputLocations(outputLocations);
		schedule.setStartAt(startAt);
		schedule.setEndAt(endAt);
		schedule.setMaxTTL(maxTTL);

		try (final OutputStream outputStream = connection.getOutputStream()) {
			MAPPER.writeValue(outputStream, schedule);
		}

		if (connection.getResponseCode() == 200) {
			try (final InputStream inputStream = connection.getInputStream()) {
				return MAPPER.readValue(inputStream, JobScheduleInformation.class);
			}
		} else {
			handleFailedExecutionsRequest(connection);
		}

		// Return empty, but failure is already logged
		return new JobScheduleInformation();
	}

	@Override
	public JwtClaim getJwtClaim() throws RepositoryException, IOException {
		String jwtToken = getJwtTokenString();

		// if we have "Bearer ..." update it
		if (jwtToken.startsWith("Bearer ")) {
			jwtToken = jwtToken.substring("Bearer ".length());
		}

		// Load a new token if the current one is not valid
		if (!isTokenValid(jwtToken)) {
			// If no wrapper comes back, the old token is kept and parsed anyway.
			final JwtWrapper jwtWrapper = loadJwtWrapper(configuration);
			if (jwtWrapper != null) {
				jwtToken = jwtWrapper.getIdToken();
			}
		}

		// A JWT is dot-separated, with the claims JSON as its second part. A null token yields no
		// parts and ends in the exception below.
		String[] token = jwtToken!=null?jwtToken.split("\\."):new String[]{};
		if (token.length == JWT_STRUCTURE.length) {
			String base64Body = token[JWT_PAYLOAD];
			byte[] jsonBody = Base64.getUrlDecoder().decode(base64Body);
			return MAPPER.readValue(jsonBody, JwtClaim.class);
		}

		throw new RepositoryException("Invalid response from TokenService.");
	}

	/**
	 * Sets the JWT Authorization Bearer header to the connection
	 *
	 * @param connection
	 * 		the {@link HttpURLConnection} where the header should be set
	 * @throws IOException
	 * 		if the JwtWrapper could not be loaded
	 * @throws RepositoryException
	 */
	protected void setJwtAuthorization(final HttpURLConnection connection) throws IOException, RepositoryException {
		// This fetches a fresh token from the token service on every call. A null configuration
		// leaves the connection without an Authorization header.
		JwtWrapper jwtWrapper = loadJwtWrapper(configuration);
		if (jwtWrapper == null) {
			return;
		}

		String token = jwtWrapper.getIdToken();
		connection.setRequestProperty("Authorization", "Bearer " + token);
	}

	/**
	 * Loads the JWT authentication and sets it to the given connection
	 *
	 * @param connection
	 * 		where the JWT authentication should be loaded and set
	 * @throws IOException
	 * 		if the JwtWrapper could not be loaded
	 * @throws RepositoryException
	 */
	protected void loadAndSetJwtAuth(final HttpURLConnection connection) throws IOException, RepositoryException {
		// The token service is queried only when setJWTAuth returns false.
		if (!setJWTAuth(connection, configuration)) {
			setJwtAuthorization(connection);
		}
	}

	/**
	 * Loads an object that wraps JWT information related to the configuration
	 *
	 * @param configuration
	 * 		the configuration for which the JWT related information has to be loaded
	 * @return the JwtWrapper or null if the parsed configuration is null
	 * @throws IOException
	 *         if there is an error while parsing the Json Response
	 * @throws RepositoryException
	 *         if there is an unexpected response from the tokenservice
	 */
	protected JwtWrapper loadJwtWrapper(final SolreVexServerConfiguration configuration) throws IOException, RepositoryException {
		// A null result means no configuration. Callers must tell this apart from a wrapper that
		// came back without a token.
		if (configuration == null) {
			return null;
		}
		HttpURLConnection connection = getHTTPConnection("internal/jaxrest/tokenservice", true);
		if(connection == null){
			// something went wrong during getHTTPConnection(), already logged
			throw new RepositoryException("Could not connect to TokenService.");
		}

		int responseCode = connection.getResponseCode();

		// Any non-200 reply from the token service ends in an exception from
		// handleFailedExecutionsRequest.
		if (responseCode == 200) {
			try (final InputStream inputStream = connection.getInputStream()) {
				return MAPPER.readValue(inputStream, JwtWrapper.class);
			}
		} else {
			handleFailedExecutionsRequest(connection);
		}
		// Return empty because failure is already logged
		return new JwtWrapper();
	}

	/**
	 * Creates proper RepositoryException for a non-OK response
	 *
	 * @param connection
	 * 		the failing connection
	 * @throws IOException
	 * 		if the response could not be read or {@link WebServiceTools#logDetails(HttpURLConnection)} caused an IOException
	 * @throws RepositoryException
	 * 		with error details from server
	 */
	protected void handleFailedExecutionsRequest(final HttpURLConnection connection) throws IOException, RepositoryException {
		InputStream errorStream = connection.getErrorStream();
		// If the server sends no error body, this default parses to code -1 with "no details
		// available". The exception text then keeps the same shape.
		String err = "{\"code\":\"-1\",\"message\":\"no details available\"}";
		if (errorStream != null) {
			// The error body is read as UTF-8.
			err = IOUtils.toString(errorStream, StandardCharsets.UTF_8);
		}
		// The error body and response message are read before disconnect() releases the
		// connection.
		String responseMessage = connection.getResponseMessage();
		WebServiceTools.logDetails(connection);
		connection.disconnect();
		handleExecutionsConnectionsError(responseMessage, err);
	}

	/**
	 * Creates a RepositoryException with error details from server
	 *
	 * @param responseMessage
	 * 		the server response message
	 * @param err
	 * 		the error json-String
	 * @throws RepositoryException
	 * 		with error details from server, or with the raw error if the json could not be parsed
	 */
	protected void handleExecutionsConnectionsError(String responseMessage, String err) throws RepositoryException {
		// ExecutionService is used and should return error details
		try {
			// This method always throws. A well-formed error gives "message: code: text". A body
			// that does not parse, such as plain text, is appended raw.
			ServerExecutionBackendError serverExecutionBackendError = MAPPER.readValue(err, ServerExecutionBackendError.class);
			throw new RepositoryException(responseMessage + ": " + serverExecutionBackendError.getCode() + ": " + serverExecutionBackendError.getMessage());
		} catch (IOException e) {
			// FIXME: find a better way to handle response messages also from an String-Collection
			throw new RepositoryException(responseMessage + "\n" + err);
		}
	}

}
