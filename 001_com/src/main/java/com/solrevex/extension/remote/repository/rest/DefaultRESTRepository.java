package com.solrevex.extension.remote.repository.rest;

import com.solrevex.repository.ConnectionListener;
import com.solrevex.repository.Entry;
import com.solrevex.repository.Folder;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryListener;
import com.solrevex.repository.gui.RepositoryConfigurationPanel;
import com.solrevex.repository.internal.remote.RESTRepository;
import com.solrevex.tools.I18N;
import com.solrevex.tools.WebServiceTools;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.bind.DatatypeConverter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Default RESTRepository implementation.
 */
public class DefaultRESTRepository extends DefaultRESTFolder implements RESTRepository {
	private static final String JWT_AUTH_TOKEN = "com.solrevex.auth.jwt.token";
	private static final String AUTH = "Authorization";
	private static final String BEARER = "Bearer ";
	/**
	 * A token is sent only if it is strictly longer than 60 characters; shorter values, including
	 * the empty default, fall back to basic authentication.
	 */
	private static final int JWT_MIN_LENGTH = 60;

	/**
	 * Copy-on-write lists let listeners be added or removed while an event is being dispatched,
	 * without a ConcurrentModificationException.
	 */
	private List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();

	private List<RepositoryListener> repositoryListeners = new CopyOnWriteArrayList<>();

	private final URL baseUrl;
	private final String prefix;
	private String username;
	private char[] password;
	private boolean isAnonymousAccess;

	public DefaultRESTRepository(String name, URL baseUrl) {
		this(name, baseUrl, null, false);
	}

	public DefaultRESTRepository(String name, URL baseUrl, String prefix, boolean isAnonymousAccess) {
		super(null, null, name);
		if (baseUrl == null) {
			throw new IllegalArgumentException("Base URL must not be null");
		}
		this.baseUrl = baseUrl;
		this.isAnonymousAccess = isAnonymousAccess;

		// A blank or whitespace-only prefix becomes null, so no prefix segment is added to
		// resource paths or search queries.
		if (prefix != null) {
			prefix = prefix.trim();
			if (prefix.isEmpty()) {
				prefix = null;
			}
		}
		this.prefix = prefix;
	}

	@Override
	protected DefaultRESTRepository getRepository() {
		return this;
	}

	public void addConnectionListener(ConnectionListener listener) {
		connectionListeners.add(listener);
	}

	public void removeConnectionListener(ConnectionListener listener) {
		connectionListeners.remove(listener);
	}

	@Override
	public boolean isConnected() {
		// Reports whether the folder contents have been loaded; it does not probe the server.
		return isLoaded();
	}

	public void addRepositoryListener(RepositoryListener l) {
		repositoryListeners.add(l);
	}

	public void removeRepositoryListener(RepositoryListener l) {
		repositoryListeners.remove(l);
	}


	public String getState() {
		// Yields either "connected" or "disconnected".
		return (isConnected() ? "" : "dis") + "connected";
	}

	@Override
	public String getIconName() {
		return I18N.getMessage(I18N.getGUIBundle(), "gui.repository.remote.icon");
	}

	public Element createXML(Document doc) {
		return null;
	}

	public boolean shouldSave() {
		return false;
	}

	public void postInstall() {
	}

	public void preRemove() {
	}

	public boolean isConfigurable() {
		return false;
	}

	public RepositoryConfigurationPanel makeConfigurationPanel() {
		return null;
	}

	@Override
	public String getEncryptionContext() {
		return null;
	}

	@Override
	protected boolean update() {
		// A failed refresh is reported as false and its exception is dropped.
		try {
			refresh();
		} catch (RepositoryException e) {
			return false;
		}
		return true;
	}

	public void setCredentials(String username, char[] password) {
		this.username = username;
		// An empty password is treated like none, so no basic credentials are built from it.
		if (password == null || password.length == 0) {
			this.password = null;
		} else {
			this.password = password;
		}
	}

	public boolean connect() {
		// Order matters: a cheap HEAD check first, then the full refresh; listeners are notified
		// only when both succeed.
		if (!isReachable()) {
			return false;
		}

		if (!update()) {
			return false;
		}

		for (ConnectionListener listener : new ArrayList<>(connectionListeners)) {
			listener.connectionEstablished(this);
		}

		return true;
	}

	public boolean isReachable() {
		try {
			HttpURLConnection connection = getResourceHTTPConnection(getPath(), null);
			connection.setRequestMethod("HEAD");
			// Only 200 counts as reachable; redirects, 401 and other codes all give false.
			return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (IOException e) {
			return false;
		}
	}

	public HttpURLConnection getGlobalSearchConnection(String gsPathInfo, String subfolder) throws IOException {
		String encodedPrefix = "";
		if (prefix != null) {
			encodedPrefix = URLEncoder.encode(prefix, StandardCharsets.UTF_8.name());
		}
		// The prefix is URL-encoded but the subfolder is appended as given; e.g. prefix "a b" and
		// subfolder "/x" give "?subfolder=a+b/x".
		return getHTTPConnection(gsPathInfo, "?subfolder=" + encodedPrefix + subfolder);
	}

	public String getPrefix() {
		return prefix;
	}

	/**
	 * Fires the entry changed event for the given entry
	 *
	 * @param entry
	 * 		the entry that has changed
	 */
	protected void fireEntryChanged(final Entry entry) {
		for (RepositoryListener l : new ArrayList<>(repositoryListeners)) {
			l.entryChanged(entry);
		}
	}

	/**
	 * fires the folder refreshed event
	 *
	 * @param folder
	 * 		the folder that has been refreshed
	 */
	protected void fireRefreshed(final Folder folder) {
		for (RepositoryListener l : new ArrayList<>(repositoryListeners)) {
			l.folderRefreshed(folder);
		}
	}

	/**
	 * Builds HTTP connection to the RESTRepository resources endpoint with the given location and format (can be null).
	 *
	 * @param location
	 * 		the location of the resource
	 * @param format
	 * 		the format for the resource that is queried, specify null for default format
	 * @return the connection to the resources endpoint
	 * @throws IOException
	 * 		if connection cannot be established
	 */
	protected HttpURLConnection getResourceHTTPConnection(String location, String format) throws IOException {
		if (prefix != null) {
			// Example: prefix "team" and location "/home/data" give "team//home/data". The loop
			// drops the empty segments and yields "api/rest/resources/team/home/data/", always
			// with a trailing slash.
			location = prefix + '/' + location;
		}
		String[] split = location.split("/");
		StringBuilder encoded = new StringBuilder();
		encoded.append("api/rest/" + (isAnonymousAccess ? "public/" : "") + "resources/");
		for (String fraction : split) {
			if (!fraction.isEmpty()) {
				encoded.append(fraction);
				encoded.append('/');
			}
		}
		String query = null;
		if (format != null) {
			query = "?format=" + URLEncoder.encode(format, StandardCharsets.UTF_8.name());
		}
		return getHTTPConnection(encoded.toString(), query);
	}

	/**
	 * Build HTTP connection to the endpoint defined by the repository's base URL and the given path info.
	 *
	 * @param pathInfo
	 * 		the path info of the URL to request, relative to the host of the base URL
	 * @param query
	 * 		the optional query part of the URL including the leading "?". Use {@code null} for no query at all.
	 * @return the connection to the specified endpoint
	 * @throws IOException
	 * 		if connection cannot be established
	 */
	private HttpURLConnection getHTTPConnection(String pathInfo, String query) throws IOException {
		// Only protocol, host and port of the base URL are used, so any path in the base URL is
		// ignored. The multi-argument URI constructor quotes illegal path characters, e.g. a space
		// becomes "%20".
		pathInfo = '/' + pathInfo;

		URI uri;
		try {
			uri = new URI(baseUrl.getProtocol(), null, baseUrl.getHost(), baseUrl.getPort(), pathInfo, null, null);
		} catch (URISyntaxException e) {
			throw new IOException("Cannot connect to " + baseUrl + '/' + pathInfo + ". Location is malformed!", e);
		}
		URL url;
		if (query != null) {
			// The query is appended after encoding, so it must already be encoded and is not
			// quoted again.
			url = new URL(uri.toASCIIString() + query);
		} else {
			url = new URL(uri.toASCIIString());
		}

		final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		WebServiceTools.setURLConnectionDefaults(conn);
		WebServiceTools.declareAsAPIRequest(conn);
		conn.setRequestProperty("Accept-Charset", "UTF-8");
		// Anonymous access sends no Authorization header at all. Otherwise a JWT from the system
		// property takes precedence over username and password.
		if (!isAnonymousAccess) {
			boolean isJWTAuth = setJWTAuth(conn);
			if (!isJWTAuth && username != null && password != null) {
				// we added basic authorization only if there isn't a JWT token
				String userpass = username + ":" + new String(password);
				// getBytes uses the platform default charset for the credentials.
				String basicAuth = "Basic " + DatatypeConverter.printBase64Binary(userpass.getBytes());
				conn.setRequestProperty("Authorization", basicAuth);
			}
		}

		return conn;
	}

	/**
	 * Sets the token to the passed connection, if valid
	 *
	 * @param connection
	 * 		the connection to which the token should be added
	 * @return whether a token was added
	 */
	private static boolean setJWTAuth(URLConnection connection) {
		// The property is read on each call, so a token set at runtime applies to the next
		// connection.
		if (getJwtToken().length() > JWT_MIN_LENGTH && connection != null) {
			connection.setRequestProperty(AUTH, BEARER + getJwtToken());
			return true;
		}
		return false;
	}

	/**
	 * Gets an JWT token from the property {@value JWT_AUTH_TOKEN}.
	 *
	 * @return the token, can be empty
	 */
	private static String getJwtToken() {
		return System.getProperty(JWT_AUTH_TOKEN, "");
	}

}
