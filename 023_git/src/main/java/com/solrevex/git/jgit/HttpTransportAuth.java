package com.solrevex.git.jgit;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import org.eclipse.jgit.transport.HttpTransport;
import org.eclipse.jgit.transport.http.HttpConnection;
import org.eclipse.jgit.transport.http.HttpConnectionFactory;
import org.eclipse.jgit.util.HttpSupport;

/**
 * Connection factory for JGit's HTTP connections, LFS ones included, that adds the registered bearer token to every
 * request below a registered URL. It installs itself in front of JGit's factory at the first registration.
 */
enum HttpTransportAuth implements HttpConnectionFactory {
	INSTANCE;

	private final Map<String, Supplier<String>> tokens = new ConcurrentHashMap<>();
	private HttpConnectionFactory delegate;

	/**
	 * @param url   requests to URLs starting with it get the token; null registers nothing
	 * @param token supplies the token with its "Bearer " prefix, or null for none
	 */
	synchronized void registerAuth(String url, Supplier<String> token) {
		if (url == null) {
			return;
		}
		tokens.put(url, token);
		if (delegate == null) {
			delegate = HttpTransport.getConnectionFactory();
			HttpTransport.setConnectionFactory(this);
		}
	}

	@Override
	public HttpConnection create(URL url) throws IOException {
		return authorize(url, delegate.create(url));
	}

	@Override
	public HttpConnection create(URL url, Proxy proxy) throws IOException {
		return authorize(url, delegate.create(url, proxy));
	}

	private HttpConnection authorize(URL url, HttpConnection connection) {
		String target = url.toString();
		tokens.forEach((prefix, token) -> {
			String value = target.startsWith(prefix) ? token.get() : null;
			if (value != null) {
				connection.setRequestProperty(HttpSupport.HDR_AUTHORIZATION, value);
			}
		});
		return connection;
	}
}
