/*
 * Stand-in for the absent host program: the stored settings of the units licence: whether the
 * user sets the licence source (else the system's ALTAIR_LICENSE_PATH names it), the licence server
 * and file, the managed account's e-mail and token, and the proxy.
 */
package com.solrevex.altair.license;

import java.util.Properties;

public final class AltairLicenseSettings {

	static final String MANUAL = "manual";
	static final String SERVER = "server";
	static final String FILE = "file";
	static final String EMAIL = "account.email";
	static final String TOKEN = "account.token";
	static final String NO_PROXY = "proxy.none";
	static final String SYSTEM_PROXY = "proxy.system";
	static final String PROXY_HOST = "proxy.host";
	static final String PROXY_PORT = "proxy.port";
	static final String PROXY_USERNAME = "proxy.username";
	static final String PROXY_PASSWORD = "proxy.password";

	private final Properties values;

	AltairLicenseSettings(Properties values) {
		this.values = values;
	}

	/** The stored value, or "" where there is none. */
	String get(String key) {
		return values.getProperty(key, "");
	}

	boolean isSet(String key) {
		return Boolean.parseBoolean(get(key));
	}

	Properties copyValues() {
		Properties copy = new Properties();
		copy.putAll(values);
		return copy;
	}
}
