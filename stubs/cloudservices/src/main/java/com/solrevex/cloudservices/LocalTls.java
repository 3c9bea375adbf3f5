/*
 * Replacement for the services' TLS: one self-signed certificate for 127.0.0.1 and localhost
 * (localhost.p12), which the replacements serve HTTPS with and which their clients trust.
 */
package com.solrevex.cloudservices;

import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class LocalTls {

	private static final char[] PASSWORD = "localhost".toCharArray();

	private LocalTls() {}

	private static KeyStore keyStore() throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = LocalTls.class.getResourceAsStream("/cloudservices/localhost.p12")) {
			store.load(in, PASSWORD);
		}
		return store;
	}

	/** The context a replacement serves HTTPS with. */
	public static SSLContext serverContext() throws Exception {
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore(), PASSWORD);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);
		return context;
	}

	/** A context that trusts the replacements' certificate. */
	public static SSLContext clientContext() throws Exception {
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(keyStore());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, trust.getTrustManagers(), null);
		return context;
	}
}
