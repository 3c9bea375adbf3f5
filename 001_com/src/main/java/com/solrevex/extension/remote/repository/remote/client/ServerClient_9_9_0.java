/*
 * Checks a process inside a versioned repository for compatibility. It builds the request path
 * from the Git repository name and the encoded branch, and sends the process location as a query
 * parameter with JWT auth. It returns the names under "unsupportedOperators" in the JSON reply, or
 * an empty list on 204.
 */
package com.solrevex.extension.remote.repository.remote.client;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrevex.extension.remote.repository.remote.SolreVexServerConfiguration;
import com.solrevex.extension.remote.repository.versioned.VersionedRepositoryUtils;
import com.solrevex.repository.RepositoryException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Client for communication with a SolreVex Server of version at least 9.9.0
 */
class ServerClient_9_9_0 extends ServerClient_9_7_0 {

	/**
	 * The repository name fills the first placeholder and the encoded branch the second; name
	 * "demo" and branch "main" give EXECUTIONS_REPOSITORIES + "/demo/checkProcess/main".
	 */
	private static final String CHECK_PROJECT_PROCESS = EXECUTIONS_REPOSITORIES + "/%s/checkProcess/%s";

	/**
	 * @param configuration
	 * 		the configuration
	 */
	ServerClient_9_9_0(final SolreVexServerConfiguration configuration) {
		super(configuration);
	}

	@Override
	public List<String> checkProcessCompatibilityInProject(final String fullRepoPath, final String relativePath, final String branch) throws IOException, RepositoryException {
		String repositoryName = VersionedRepositoryUtils.INSTANCE.getGitRepoName(fullRepoPath, true);

		Map<String, String> finalQueryParams = new HashMap<>();
		finalQueryParams.put("processLocation", relativePath);

		String query = prepareParams(finalQueryParams);


		// The branch is URL encoded before it is inserted into the path.
		String encodedBranch = URLEncoder.encode(branch, "UTF-8").replace("+", "%20");
		// encodedBranch swaps the "+" that URLEncoder's form encoding gives for a space for "%20",
		// since a path reads "+" literally. Branch "my fix" becomes "my%20fix", and "a/b" becomes
		// "a%2Fb", so the branch stays one path segment.
		HttpURLConnection connection = getHTTPConnection(String.format(CHECK_PROJECT_PROCESS, repositoryName, encodedBranch), query, true);
		// Unlike checkProcessCompatibility in ServerClient_9_5_0, this request carries JWT auth.
		loadAndSetJwtAuth(connection);
		if (connection.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT) {
			// 204 has no body, return empty list of problems
			return Collections.emptyList();
		}
		String response = ClientUtil.readResponse(connection);
		JsonNode unsupportedOperators = MAPPER.reader().readTree(response).get("unsupportedOperators");
		List<String> result = new ArrayList<>();
		unsupportedOperators.elements().forEachRemaining(el -> result.add(el.textValue()));
		return result;
	}
}
