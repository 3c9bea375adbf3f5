/*
 * Stand-in for the absent host program: the units licence settings as the user edits them in the
 * configuration dialog, each value beside its stored one. The sign-in values (method, password,
 * authorization code) are not stored.
 */
package com.solrevex.altair.license;

import static com.solrevex.altair.license.AltairLicenseSettings.EMAIL;
import static com.solrevex.altair.license.AltairLicenseSettings.FILE;
import static com.solrevex.altair.license.AltairLicenseSettings.MANUAL;
import static com.solrevex.altair.license.AltairLicenseSettings.NO_PROXY;
import static com.solrevex.altair.license.AltairLicenseSettings.PROXY_HOST;
import static com.solrevex.altair.license.AltairLicenseSettings.PROXY_PASSWORD;
import static com.solrevex.altair.license.AltairLicenseSettings.PROXY_PORT;
import static com.solrevex.altair.license.AltairLicenseSettings.PROXY_USERNAME;
import static com.solrevex.altair.license.AltairLicenseSettings.SERVER;
import static com.solrevex.altair.license.AltairLicenseSettings.SYSTEM_PROXY;
import static com.solrevex.altair.license.AltairLicenseSettings.TOKEN;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AltairUserLicenseConfig {

	private final AltairLicenseSettings stored;
	private final List<Runnable> changeListeners = new CopyOnWriteArrayList<>();
	private final List<UserConfig<?>> all = new CopyOnWriteArrayList<>();
	private final UserConfig<Boolean> manual;
	private final UserConfig<Boolean> noProxy;
	private final UserConfig<Boolean> systemProxy;
	private final UserConfig<AltairOneLoginMethod> loginMethod;
	private final UserConfig<String> email;
	private final UserConfig<char[]> password;
	private final UserConfig<String> authCode;
	private final UserConfig<String> proxyHost;
	private final UserConfig<String> proxyPort;
	private final UserConfig<String> proxyUsername;
	private final UserConfig<char[]> proxyPassword;
	private final UserConfig<String> licenseServer;
	private final UserConfig<String> licenseFile;

	AltairUserLicenseConfig(AltairLicenseSettings stored) {
		this.stored = stored;
		manual = config(stored.isSet(MANUAL));
		noProxy = config(stored.get(NO_PROXY).isEmpty() || stored.isSet(NO_PROXY));
		systemProxy = config(stored.isSet(SYSTEM_PROXY));
		loginMethod = config(hasToken() ? AltairOneLoginMethod.USE_EXISTING : AltairOneLoginMethod.LOGIN);
		email = config(stored.get(EMAIL));
		password = config(new char[0]);
		authCode = config("");
		proxyHost = config(stored.get(PROXY_HOST));
		proxyPort = config(stored.get(PROXY_PORT));
		proxyUsername = config(stored.get(PROXY_USERNAME));
		proxyPassword = config(stored.get(PROXY_PASSWORD).toCharArray());
		licenseServer = config(stored.get(SERVER));
		licenseFile = config(stored.get(FILE));
	}

	private <T> UserConfig<T> config(T storedValue) {
		UserConfig<T> config = new UserConfig<>(storedValue);
		config.addValueChangeListener((oldValue, newValue) -> changeListeners.forEach(Runnable::run));
		all.add(config);
		return config;
	}

	/** A copy with the same stored and edited values, whose later edits this one does not see. */
	@SuppressWarnings("unchecked")
	public AltairUserLicenseConfig createCopy() {
		AltairUserLicenseConfig copy = new AltairUserLicenseConfig(stored);
		for (int i = 0; i < all.size(); i++) {
			((UserConfig<Object>) copy.all.get(i)).setValue(all.get(i).getValue());
		}
		return copy;
	}

	/** True if any value differs from its stored one. */
	public boolean hasChanged() {
		return all.stream().anyMatch(UserConfig::hasChanged);
	}

	/** Told of each change of any value. */
	public void addChangeListener(Runnable listener) {
		changeListeners.add(listener);
	}

	/** True if a token of the managed account is stored. */
	public boolean hasToken() {
		return !stored.get(TOKEN).isBlank();
	}

	/** The stored settings with the edited values in place; a token to clear is left out. */
	Properties toStoredValues() {
		Properties values = stored.copyValues();
		values.setProperty(MANUAL, String.valueOf(manual.getValue()));
		values.setProperty(NO_PROXY, String.valueOf(noProxy.getValue()));
		values.setProperty(SYSTEM_PROXY, String.valueOf(systemProxy.getValue()));
		values.setProperty(EMAIL, email.getValue());
		values.setProperty(PROXY_HOST, proxyHost.getValue());
		values.setProperty(PROXY_PORT, proxyPort.getValue());
		values.setProperty(PROXY_USERNAME, proxyUsername.getValue());
		values.setProperty(PROXY_PASSWORD, new String(proxyPassword.getValue()));
		values.setProperty(SERVER, licenseServer.getValue());
		values.setProperty(FILE, licenseFile.getValue());
		if (loginMethod.getValue() == AltairOneLoginMethod.CLEAR_TOKEN) {
			values.remove(TOKEN);
		}
		return values;
	}

	public UserConfig<Boolean> useManualLicenseConfiguration() {
		return manual;
	}

	public UserConfig<Boolean> useNoProxy() {
		return noProxy;
	}

	public UserConfig<Boolean> useWindowsProxyConfiguration() {
		return systemProxy;
	}

	public UserConfig<AltairOneLoginMethod> getAltairOneMethod() {
		return loginMethod;
	}

	public UserConfig<String> getAltairOneEmail() {
		return email;
	}

	public UserConfig<char[]> getAltairOnePassword() {
		return password;
	}

	public UserConfig<String> getAuthCode() {
		return authCode;
	}

	public UserConfig<String> getProxyHost() {
		return proxyHost;
	}

	public UserConfig<String> getProxyPort() {
		return proxyPort;
	}

	public UserConfig<String> getProxyUsername() {
		return proxyUsername;
	}

	public UserConfig<char[]> getProxyPassword() {
		return proxyPassword;
	}

	public UserConfig<String> getLicenseServer() {
		return licenseServer;
	}

	public UserConfig<String> getLicenseFile() {
		return licenseFile;
	}
}
