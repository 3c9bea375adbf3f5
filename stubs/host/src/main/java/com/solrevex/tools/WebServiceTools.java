/*
 * Stand-in for the absent host program: the defaults of the program's web connections.
 */
package com.solrevex.tools;

import java.net.URLConnection;

public final class WebServiceTools {

	/** Connect and read time-out of web connections in milliseconds. */
	public static final int TIMEOUT_URL_CONNECTION = 20000;

	private WebServiceTools() {}

	/** As {@link #setURLConnectionDefaults(URLConnection)}; a chunked request body is streamed. */
	public static void setURLConnectionDefaults(URLConnection connection, boolean chunked) {
		setURLConnectionDefaults(connection);
		if (chunked && connection instanceof java.net.HttpURLConnection) {
			((java.net.HttpURLConnection) connection).setChunkedStreamingMode(64 * 1024);
		}
	}

	/** Marks the request as one of the program's API calls (header X-Requested-With). */
	public static void declareAsAPIRequest(URLConnection connection) {
		connection.setRequestProperty("X-Requested-With", "XMLHttpRequest");
	}

	/** Logs the URL, status and headers of the answer. */
	public static void logDetails(java.net.HttpURLConnection connection) {
		try {
			LogService.getRoot().log(java.util.logging.Level.FINE, () -> connection.getURL() + " " + connection.getHeaderFields());
		} catch (RuntimeException e) {
			LogService.getRoot().log(java.util.logging.Level.FINE, "Cannot log the connection", e);
		}
	}

	/** Sends the user's name and password with the calls of the web service client. */
	public static void setCredentials(javax.xml.ws.BindingProvider bindingProvider, String username, char[] password) {
		bindingProvider.getRequestContext().put(javax.xml.ws.BindingProvider.USERNAME_PROPERTY, username);
		bindingProvider.getRequestContext().put(javax.xml.ws.BindingProvider.PASSWORD_PROPERTY,
				password != null ? new String(password) : null);
	}

	/** Sets the time-outs of the web service client's calls. */
	public static void setTimeout(javax.xml.ws.BindingProvider bindingProvider) {
		bindingProvider.getRequestContext().put("com.sun.xml.ws.connect.timeout", TIMEOUT_URL_CONNECTION);
		bindingProvider.getRequestContext().put("com.sun.xml.ws.request.timeout", TIMEOUT_URL_CONNECTION);
	}

	/** Reads the JSON text as the type; unknown properties fail unless ignored. */
	public static <T> T parseJsonString(String json, Class<T> type, boolean failOnUnknown) throws java.io.IOException {
		return new com.fasterxml.jackson.databind.ObjectMapper()
				.configure(com.fasterxml.jackson.databind.DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, failOnUnknown)
				.readValue(json, type);
	}

	/** Sets the time-outs and turns caching off. */
	public static void setURLConnectionDefaults(URLConnection connection) {
		connection.setConnectTimeout(TIMEOUT_URL_CONNECTION);
		connection.setReadTimeout(TIMEOUT_URL_CONNECTION);
		connection.setUseCaches(false);
	}
}
