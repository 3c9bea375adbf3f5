package com.solrevex.extension.remote.repository.remote.client;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrevex.extension.remote.repository.remote.SolreVexServerConfiguration;
import com.solrevex.repository.RepositoryException;
import com.solrevex.tools.LogService;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Client for communication with a SolreVex Server of version at least 9.5.0
 */
class ServerClient_9_5_0 extends ServerClient_9_3_0 {

	protected static final String API_REST_CHECK_PROCESS = "api/rest/repository/checkProcess";

	ServerClient_9_5_0(final SolreVexServerConfiguration configuration) {
		super(configuration);
	}

	@Override
	public List<String> checkProcessCompatibility(final String location) throws IOException, RepositoryException {
		// The location is sent as a query parameter. prepareParams URL-encodes it.
		Map<String, String> finalQueryParams = new HashMap<>();
		finalQueryParams.put("location", location);

		String query = prepareParams(finalQueryParams);


		HttpURLConnection connection = getHTTPConnection(API_REST_CHECK_PROCESS, query, true);
		// A 204 means no incompatibilities. Its empty body must not reach the JSON parser.
		if (connection.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT) {
			// 204 has no body, return empty list of problems
			return Collections.emptyList();
		}
		String response = ClientUtil.readResponse(connection);
		// The body must hold an "unsupportedOperators" array. Non-text elements turn into null
		// entries.
		JsonNode unsupportedOperators = MAPPER.reader().readTree(response).get("unsupportedOperators");
		List<String> result = new ArrayList<>();
		unsupportedOperators.elements().forEachRemaining(el -> result.add(el.textValue()));
		return result;
	}

	/**
	 * Converts the GET query parameters to a string
	 *
	 * @param queryParams
	 * 		the query parameters, may be null
	 * @return the query string starting with "?", or an empty string if there are no parameters
	 */
	public static String prepareParams(final Map<String, String> queryParams) {
		// Keys are appended unencoded and values UTF-8 URL-encoded. For example, {"location": "/a
		// b"} gives "?location=%2Fa+b". HashMap entries come in no fixed order, and a null value
		// makes encode throw.
		if (queryParams == null || queryParams.isEmpty()) {
			return "";
		}
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> queryParam : queryParams.entrySet()) {
			if (query.length() == 0) {
				query.append("?");
			} else {
				query.append("&");
			}
			try {
				query.append(queryParam.getKey()).append("=").append(URLEncoder.encode(queryParam.getValue(), StandardCharsets.UTF_8.name()));
			} catch (UnsupportedEncodingException e) {
				LogService.getRoot().log(Level.WARNING, e.getMessage(), e);
			}
		}
		return query.toString();
	}
}
