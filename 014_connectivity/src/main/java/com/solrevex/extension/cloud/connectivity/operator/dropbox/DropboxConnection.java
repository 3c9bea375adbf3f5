package com.solrevex.extension.cloud.connectivity.operator.dropbox;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxHost;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.HttpRequestor.Header;
import com.dropbox.core.http.StandardHttpRequestor;
import com.dropbox.core.v2.DbxClientV2;
import com.solrevex.connection.adapter.ConnectionAdapter;
import com.solrevex.tools.I18N;
import com.solrevex.tools.LogService;
import com.solrevex.tools.ParameterService;
import com.solrevex.tools.config.TestConfigurableAction;
import com.solrevex.tools.config.actions.ActionResult;
import com.solrevex.tools.config.actions.SimpleActionResult;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.logging.Level;

import javax.net.ssl.HttpsURLConnection;

/**
 * A connection to a Dropbox account by its access token.
 */
public class DropboxConnection extends ConnectionAdapter {

	/**
	 * Setting: the host (host:port) of a Dropbox API server to use instead of Dropbox's own; empty
	 * for Dropbox.
	 */
	public static final String PROPERTY_DROPBOX_HOST = "solrevex.cloud.dropbox.host";

	private static final String CLIENT_IDENTIFIER = "SolreVex-CloudConnectivity";

	/** The client of the last createClient call; null before. */
	private DbxClientV2 client;

	/**
	 * Asks for the account with a fresh client, so a test leaves the connection's client as it is.
	 */
	private final TestConfigurableAction testAction = new TestConfigurableAction() {

		@Override
		public ActionResult doWork() {
			try {
				String name = createClientInstance().users().getCurrentAccount().getName().getDisplayName();
				return new SimpleActionResult(I18N.getGUIMessage("configurable.action.dropbox.test_connection.success.label", name),
						ActionResult.Result.SUCCESS);
			} catch (DbxException e) {
				LogService.getRoot().log(Level.INFO, "", e);
				return new SimpleActionResult(I18N.getGUIMessage("configurable.action.test_connection.failure_other.label", e.getMessage()),
						ActionResult.Result.FAILURE);
			}
		}
	};

	@Override
	public String getTypeId() {
		return DropboxConnectionConfigurator.TYPE_ID;
	}

	/** The client made by the last {@link #createClient()}, or null. */
	public DbxClientV2 getClientInstance() {
		return client;
	}

	/** Makes a new client for the access token and keeps it. */
	public DbxClientV2 createClient() {
		client = createClientInstance();
		return client;
	}

	@Override
	public boolean isConnected() {
		return client != null;
	}

	@Override
	public void cleanUp() {
		client = null;
	}

	@Override
	public TestConfigurableAction getTestAction() {
		return testAction;
	}

	/**
	 * A client of Dropbox, or of the API server that the setting names; that one is trusted by this
	 * machine's trust store, not by the certificates that the Dropbox library pins.
	 */
	private DbxClientV2 createClientInstance() {
		String accessToken = getParameter(DropboxConnectionConfigurator.PARAMETER_ACCESS_TOKEN);
		DbxRequestConfig.Builder config = DbxRequestConfig.newBuilder(CLIENT_IDENTIFIER);
		String host = ParameterService.getParameterValue(PROPERTY_DROPBOX_HOST);
		if (host == null || host.trim().isEmpty()) {
			return new DbxClientV2(config.build(), accessToken);
		}
		String address = host.trim();
		config.withHttpRequestor(new StandardHttpRequestor(StandardHttpRequestor.Config.DEFAULT_INSTANCE) {

			/** The library's URLs name no port, so the setting's host and port are put in. */
			@Override
			protected HttpURLConnection prepRequest(String url, Iterable<Header> headers, boolean streaming) throws IOException {
				return super.prepRequest(url.replaceFirst("^https://[^/]+", "https://" + address), headers, streaming);
			}

			@Override
			protected void configureConnection(HttpsURLConnection connection) {
				connection.setSSLSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
			}
		});
		String hostName = address.replaceFirst(":\\d+$", "");
		return new DbxClientV2(config.build(), accessToken, new DbxHost(hostName, hostName, hostName, hostName));
	}
}
