package com.solrevex.net;

import com.solrevex.operator.OperatorChain;
import com.solrevex.tools.FileSystemService;
import com.solrevex.tools.LogService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.logging.Level;

/**
 * Helpers for the extension
 */
public class Tools {

	private static final String KEY_URL_SERVER = "recommendation_server_url";
	private static final String URL_RECOMMENDATION_SERVER;
	private static final String URI_RECOMMENDATION = "/RecommenderServer/service/recommendationservice/{id}";
	private static final String URI_RECOMMENDATION_EMPTY = "/RecommenderServer/service/recommendationservice/empty";
	private static final String URI_USAGE = "/RecommenderServer/service/usageservice/{id}";
	private static final String URI_PARAMETERS = "/RecommenderServer/service/parameters/";

	static {
		// A missing properties file is created empty, so the default server is used. If the file
		// cannot be created or read, a warning is logged and the default is still used.
		Properties properties = new Properties();
		FileInputStream fis = null;
		File propFile = FileSystemService.getUserConfigFile("extension.recommender.properties");
		try {
			if (!propFile.exists()) {
				propFile.createNewFile();
			}
			fis = new FileInputStream(propFile);
			properties.load(fis);
		} catch (FileNotFoundException e) {
			// ignore
		} catch (IOException e) {
			LogService.getRoot().log(Level.WARNING, "Could not open recommender extension properties!");
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
		// The server URL is read once when the class loads. Later edits to the file are not seen
		// by this class.
		String serverUrl = properties.getProperty(KEY_URL_SERVER);
		if (serverUrl == null) {
			serverUrl = "https://recommender.example"; // default server
		}
		URL_RECOMMENDATION_SERVER = serverUrl;
	}

	/**
	 * Returns the base URL of the recommender server.
	 *
	 * @return the base URL
	 */
	public static String getRecommenderServerURL() {
		return URL_RECOMMENDATION_SERVER;
	}

	/**
	 * Returns the URI for the recommendation service with process context information.
	 *
	 * @return the URI string
	 */
	public static String getRecommendationURI(OperatorChain context) {
		// With a null context the bare template is returned. The {id} placeholder is left in place
		// either way.
		String queryParam = "";
		if (context != null) {
			queryParam = "?context=" + escapeURLParam(context.getName());
		}
		return URI_RECOMMENDATION + queryParam;
	}

	/**
	 * Returns the URI for the recommendation service for an empty process.
	 *
	 * @return the URI string
	 */
	public static String getEmptyProcessRecommendationURI(OperatorChain context) {
		String queryParam = "";
		if (context != null) {
			// Unlike getRecommendationURI, the context here is the operator description key rather
			// than the operator name.
			queryParam = "?context=" + escapeURLParam(context.getOperatorDescription().getKey());
		}
		return URI_RECOMMENDATION_EMPTY + queryParam;
	}

	/**
	 * Returns the URI for the usage service.
	 *
	 * @return the URI string
	 */
	public static String getUsageURI() {
		return URI_USAGE;
	}

	public static String getParameterStatisticsURI() {
		return URI_PARAMETERS;
	}

	/**
	 * URL-encodes each '/'-separated component of a parameter as UTF-8, keeping the slashes and
	 * writing spaces as %20.
	 *
	 * @param param a parameter possibly containing whitespace
	 * @return an escaped parameter
	 */
	private static String escapeURLParam(String param) {
		StringBuilder b = new StringBuilder();
		boolean first = true;
		// String.split drops trailing empty components, so "a/b/" encodes as "a/b".
		for (String component : param.split("/")) {
			if (!first) {
				b.append("/");
			}
			try {
				b.append(URLEncoder.encode(component, StandardCharsets.UTF_8.name()));
				first = false;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(StandardCharsets.UTF_8.name() + " encoding is unsupported");
			}
		}
		// URLEncoder writes spaces as '+' and a literal '+' as %2B, so this replace affects only
		// spaces. For example, "my process/step 1" becomes "my%20process/step%201".
		return b.toString().replace("+", "%20");
	}
}
