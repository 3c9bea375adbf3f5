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

public class Tools {

	/** URL to server. */
	private static final String URL_RECOMMENDATION_SERVER;

	private static final String KEY_URL_SERVER = "recommendation_server_url";

	private static final String URI_RECOMMENDATION = "/RecommenderServer/service/recommendationservice/{id}";
	private static final String URI_RECOMMENDATION_EMPTY = "/RecommenderServer/service/recommendationservice/empty";
	private static final String URI_USAGE = "/RecommenderServer/service/usageservice/{id}";
	private static final String URI_PARAMETERS = "/RecommenderServer/service/parameters/";

	static{
	    Properties properties = new Properties();

	    // The file is read only once, at class load, so edits to it take effect only after a
	    // restart.
	    File propFile = FileSystemService.getUserConfigFile("extension.recommender.properties");

	    FileInputStream fis = null;
	    try {
	        // If the file is absent, an empty one is created. If creating it fails, only a warning
	        // is logged.
	        if (!propFile.exists()){
	            boolean created = propFile.createNewFile();
	            if (!created) {
	                LogService.getRoot().log(Level.WARNING,
	                        "Could not create recommender extension properties!");
	            }
	        }

	        fis = new FileInputStream(propFile);
	        properties.load(fis);

	    } catch (FileNotFoundException e) {
	        // nothing to do here - proceed with default properties
	    } catch (IOException e) {
	        LogService.getRoot().log(Level.WARNING,
	                "Could not open recommender extension properties!");
	    } finally {
	        if (fis != null)
	            try {
	                fis.close();
	            } catch (IOException e) {
	                //nothing to do if closing fails
	            }
	    }

	    String serverUrl = properties.getProperty(KEY_URL_SERVER);
	    // The default applies when the file is empty or lacks this key.
	    if (serverUrl == null) {
	        // when not set, use default
	        serverUrl = "https://recommender.example";
	    }
	    URL_RECOMMENDATION_SERVER = serverUrl;
	}

	/**
	 * This method returns the recommender server URL.
	 *
	 * @return the recommender server URL
	 */
	public static String getRecommenderServerURL() {
	    return URL_RECOMMENDATION_SERVER;
	}

	/**
	 * This method returns the URI for the recommender service
	 *
	 * @param context
	 *            a parent {@link OperatorChain} or null
	 * @return the URI for the recommender service (contains an {id} placeholder).
	 */
	public static String getRecommendationURI(final OperatorChain context) {
		String queryParam = "";
		if (context != null) {
			// This uses the chain's name, while the empty-process URI uses its operator
			// description key.
			queryParam = "?context=" + escapeURLParam(context.getName());
		}
		// The {id} placeholder is left for the caller to fill in.
		return URI_RECOMMENDATION + queryParam;
	}

	/**
	 * This method returns the URI to get recommendation if your process is empty
	 *
	 * @param context
	 *            a parent {@link OperatorChain} or null
	 * @return the URI for the recommender service with empty location.
	 */
	public static String getEmptyProcessRecommendationURI(final OperatorChain context) {
		String queryParam = "";
		if (context != null) {
			queryParam = "?context=" + escapeURLParam(context.getOperatorDescription().getKey());
		}
		return URI_RECOMMENDATION_EMPTY + queryParam;
	}

	/**
	 * This method returns the URI for the usage service
	 *
	 * @return the URI for the usage service
	 */
	public static String getUsageURI() {
		return URI_USAGE;
	}

	public static String getParameterStatisticsURI() {
		return URI_PARAMETERS;
	}

	/**
	 * URL-encodes each "/"-separated component of the parameter
	 *
	 * @param param
	 *            value of the URL parameter in need of escaping
	 * @return escaped url-ready string
	 */
	private static String escapeURLParam(final String param) {
		// Each "/"-separated component is encoded on its own so the slashes stay literal, e.g. "My
		// Proc/Sub" becomes "My%20Proc/Sub".
		StringBuilder b = new StringBuilder();
		boolean first = true;
		for (String component : param.split("/")) {
			if (!first) {
				b.append("/");
			}
			try {
				b.append(URLEncoder.encode(component, StandardCharsets.UTF_8.name()));
				first = false;
			} catch (UnsupportedEncodingException e) {
				// Every Java platform must support UTF-8, so this branch should not be reached.
				throw new RuntimeException(StandardCharsets.UTF_8.name() + " encoding is unsupported");
			}
		}
		// use %20 instead of + for spaces
		return b.toString().replace("+", "%20");

	}

}
