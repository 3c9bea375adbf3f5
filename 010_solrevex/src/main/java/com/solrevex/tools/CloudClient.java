package com.solrevex.tools;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.solrevex.gui.dialog.NoActiveSubscriptionDialog;
import com.solrevex.gui.tools.dialogs.ButtonDialog;
import com.solrevex.job.entity.Hardware;
import com.solrevex.maintenance.MaintenanceService;
import com.solrevex.repository.entity.AuthToken;
import com.solrevex.repository.entity.UserInfo;
import com.solrevex.subscription.entity.SubscriptionPlan;
import com.solrevex.tools.BroadcastMessage.BroadcastType;
import com.solrevex.tools.nexus.NexusCommunicationException;
import com.solrevex.tools.nexus.NexusConnectionManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.ProtocolException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/**
 * The cloud client handles communication to the SolreVex Cloud.
 *
 */
public enum CloudClient {
	INSTANCE;

	private static final int DEFAULT_TOKEN_EXPIRE_DELTA = 1000 * 60 * 60 * 2; // 2 hours
	private static final int COMPATIBLE_SERVER_API_LEVEL = 3; // currently supported API level in server
	private static final String SERVER_DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss zzz"; // used to decode server time
																						// format
	private static final ThreadLocal<DateFormat> FORMAT_SERVER_DATE = new ThreadLocal<DateFormat>() {

		@Override
		protected DateFormat initialValue() {
			// SimpleDateFormat is not thread-safe, so each thread gets its own instance.
			// Locale.ENGLISH lets day and month names such as "Mon" and "Jan" parse under any
			// default locale.
			return new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.ENGLISH);
		}
	};

	private static final int HOUR_IN_MILLIS = 1000 * 60 * 60;

	/** Key JSON Entity */
	public static final String REQUEST_KEY_CONTENTTYPE = "Content-Type";
	public static final String REQUEST_VALUE_CONTENTTYPE_JSON = "application/json";
	public static final String CONNECTION_HEADER_AUTH_TOKEN = "Auth-Token";
	private static final String CONNECTION_HEADER_ACCEPT_CHARSET = "Accept-Charset";
	private static final String CONNECTION_HEADER_DATE = "Date";

	/** URI Strings */
	private static final String URI_BASE = "/rmc/rest/";
	private static final String URI_JOB_SUBMISSION = "job";
	private static final String URI_JOB_ALL = "job/all";
	private static final String URI_EXECUTE_ALL = "execute/all";
	private static final String URI_EXECUTE_STOP = URI_BASE + "execute/";
	private static final String URI_JOB_EXECUTION = "execute?jobId=";
	private static final String URI_ABOUT_ME = "me";
	private static final String URI_API_LEVEL = "apilevel";
	private static final String URI_BROADCAST_CURRENT = "broadcast/current";
	private static final String URI_REPOSITORY = "repository";
	private static final String URI_REQUEST_AUTH_TOKEN = "me/token";
	private static final String URI_HARDWARE_ALL = "hardware/all";
	private static final String URI_SUBSCRIPTION_PLAN_ALL = "subscription-plan/available";
	private static final String URI_SUBSCRIPTION_PLAN = "subscription-plan/";
	/** URI for the user's white-list of operators that are allowed to be submitted for execution. */
	private static final String URI_OPERATOR_WHITELIST = "operatorwhitelist/";
	private static final String URI_LOG = "log/";

	private static final String JSON_KEY_USERNAME = "username";
	private static final String JSON_KEY_PASSWORD = "password";

	private static final int CHECK_CONFIG_TIMEOUT = 5000;

	public enum ServerAPILevelCompatibility {
		SERVER_LESS,
		EQUAL,
		SERVER_GREATER
	}

	/**
	 * Outcome of one credential check. It counts as successful exactly when there is no readable
	 * error string. The exception is optional and selects the branch canLogin() takes.
	 */
	private static class ConnectionStatus {

		private String readableErrorString;
		private Exception connectionException;

		public ConnectionStatus() {}

		public ConnectionStatus(final String readableErrorString, final Exception connectionException) {
			this.readableErrorString = readableErrorString;
			this.connectionException = connectionException;
		}

		/**
		 * Returns if the connection was successful. If not, {@link #getReadableErrorString()} will return the error.
		 *
		 * @return {@code true} if no error occured; {@code false} otherwise
		 */
		public boolean isSuccessful() {
			return readableErrorString == null;
		}

		public String getReadableErrorString() {
			return readableErrorString;
		}

		public Exception getConnectionException() {
			return connectionException;
		}
	}

	private class PrivateConnectionObservable extends AbstractObservable<Boolean> {

		public void fireUpdate(final boolean value) {
			// Notifies only on a change from the last value sent. Repeated fireUpdate(false) calls
			// on failure paths therefore reach observers at most once per transition.
			if (value != lastConnectionNotification) {
				fireUpdate((Boolean) value);
				lastConnectionNotification = value;
			}
		}
	}

	private class PrivateUserInfoObservable extends AbstractObservable<UserInfo> {

		@Override
		public void fireUpdate() {
			fireUpdate(getUserInfo());
		}
	}

	private class PrivateBroadcastObservable extends AbstractObservable<BroadcastMessage> {

		@Override
		public void fireUpdate() {
			fireUpdate(getBroadcast());
		}
	}

	/**
	 * -1 means not yet queried, or unreadable.
	 */
	private int serverAPILevel = -1; // API of the server
	private AuthToken authToken;
	private PasswordAuthentication credentials;
	private UserInfo userInfo;
	private BroadcastMessage broadcast;
	private boolean loggedOut = false;
	private boolean lastConnectionNotification = false;
	private List<Hardware> fullHardwareList;
	private List<Hardware> subscriptionHardwareList;
	/** The user's white-list of operators that are allowed to be submitted for execution. */
	private List<String> operatorWhitelist;
	private List<SubscriptionPlan> fullSubscriptionList;
	private SubscriptionPlan activeSubscriptionPlan;

	/** Used to en-/decode input data. Must be <b>UTF-8</b>. */
	private static final String ENCODING = "UTF-8";

	private PrivateConnectionObservable connectionObservable = new PrivateConnectionObservable();
	private PrivateUserInfoObservable userInfoObservable = new PrivateUserInfoObservable();
	private PrivateBroadcastObservable broadcastObservable = new PrivateBroadcastObservable();
	/**
	 * AUTH_LOCK guards writes and reads of authToken. LOGIN_LOGOUT_LOCK keeps login and logout
	 * from interleaving.
	 */
	private static final Object AUTH_LOCK = new Object();
	private static final Object LOGIN_LOGOUT_LOCK = new Object();

	public static String getJobSubmissionURI() {
		return buildURI(URI_JOB_SUBMISSION);
	}

	public static String getExecuteStopURI(final String executeId) {
		// URI_EXECUTE_STOP already contains URI_BASE, giving "/rmc/rest/execute/<id>/stop".
		return URI_EXECUTE_STOP + executeId + "/stop";
	}

	public static String getExecuteURI() {
		return buildURI(URI_EXECUTE_ALL);
	}

	public static String getJobAllURI() {
		return buildURI(URI_JOB_ALL);
	}

	public static String getAboutMeURI() {
		return buildURI(URI_ABOUT_ME);
	}

	public static String getAPILevelURI() {
		return buildURI(URI_API_LEVEL);
	}

	public static String getRepositoryURI() {
		return buildURI(URI_REPOSITORY);
	}

	public static String getLogURI(final String executeId) {
		return buildURI(URI_LOG) + executeId;
	}

	/**
	 * Returns the URI to get information about the job execution with the given {@code jobId}.
	 *
	 * @param jobId
	 * 		the id of the job that has been submitted
	 * @return the URI
	 */
	public static String getJobExecutionURI(final String jobId) {
		if (jobId == null || jobId.trim().length() == 0) {
			throw new IllegalArgumentException("jobId must not be null or empty!");
		}

		// Gives "/rmc/rest/execute?jobId=" followed by jobId exactly as passed.
		return buildURI(URI_JOB_EXECUTION + jobId);
	}

	/**
	 * Checks if the auth token is about to expire, by comparing to current time and expire date.
	 *
	 * @return {@code true} if the auth token will expire in the next hour; {@code false} if the token is still usable
	 * 		for more than an hour
	 * @throws IllegalStateException
	 * 		if the client is not logged in
	 */
	public boolean doesAuthTokenExpireInLessThanOneHour() throws IllegalStateException {
		AuthToken token;
		synchronized (AUTH_LOCK) {
			token = authToken;
		}
		if (token == null) {
			throw new IllegalStateException("Must be logged in!");
		}

		// A token set through setAuthToken has no expiry date.
		if (token.getExpireDate() == null) {
			// no expire date set, could be a fallback token --> assuming one hour left
			return false;
		}
		// Remaining lifetime in milliseconds compared with 3,600,000. A token that has already
		// expired gives a negative value and so also returns true.
		return token.getExpireDate().getTime() - Calendar.getInstance().getTimeInMillis() < HOUR_IN_MILLIS;
	}

	public static String getEncoding() {
		return ENCODING;
	}

	public static int getCompatibleServerAPILevel() {
		return COMPATIBLE_SERVER_API_LEVEL;
	}

	/**
	 * With onlyIfCredentialsExist, a token that has no stored credentials behind it is kept,
	 * because it could not be renewed.
	 */
	public void invalidateAuthToken(final boolean onlyIfCredentialsExist) {
		if (onlyIfCredentialsExist && credentials == null) {
			return;
		}

		synchronized (AUTH_LOCK) {
			authToken = null;
		}
	}

	/**
	 * Opens a connection with the default settings.
	 * <p>
	 * Note: You must close the connection manually by calling {@link HttpURLConnection#disconnect()}.
	 *
	 * @param uri
	 * 		the complete relative URL
	 * @param requestMethod
	 * 		the HTTP request method
	 * @param doOutput
	 * 		whether the connection should do output
	 * @param doInput
	 * 		whether the connection should do input
	 * @return the opened connection
	 * @throws IOException
	 * 		if a problem occurs while opening the connection
	 * @throws CloudClientException
	 * 		if the user could not be logged in
	 */
	public HttpURLConnection openConnection(final String uri, final String requestMethod, final boolean doOutput, final boolean doInput)
			throws IOException, CloudClientException {
		return openConnection(uri, requestMethod, doOutput, doInput, false);
	}

	private HttpURLConnection openConnection(final String uri, final String requestMethod, final boolean doOutput, final boolean doInput,
			final boolean bypassLoginCheck) throws IOException, CloudClientException {
		if (uri == null || uri.isEmpty()) {
			throw new IllegalArgumentException("uri must not be null or empty!");
		}
		if (requestMethod == null || requestMethod.isEmpty()) {
			throw new IllegalArgumentException("requestMethod must not be null or empty!");
		}

		// Callers that pass bypassLoginCheck must already hold a token, else (as after a logout
		// meanwhile) a CloudClientException is thrown. Without the bypass, a missing token starts a
		// full login() first.
		if (!bypassLoginCheck && !isLoggedIn()) {
			login();
		}

		HttpURLConnection connection;

		URL context = new URL(CloudUtilities.getCloudOrchestrationURL());
		URL url = new URL(context, uri);
		connection = (HttpURLConnection) url.openConnection();
		WebServiceTools.setURLConnectionDefaults(connection);

		connection.setDoOutput(doOutput);
		connection.setDoInput(doInput);
		connection.setRequestMethod(requestMethod);

		AuthToken token;
		synchronized (AUTH_LOCK) {
			token = authToken;
		}
		if (token == null) {
			throw new CloudClientException("Must be logged in!");
		}
		connection.setRequestProperty(CONNECTION_HEADER_AUTH_TOKEN, token.getToken());
		return connection;
	}

	/**
	 * Retrieves a new authentication token using the given credentials and stores the token.
	 * <p>
	 * In case of unauthorized access, (and <b>only then</b>) a new dialog sequence might be launched, which <b>may</b>
	 * request new credentials from the user. If {@code null} or the credentials that raised the error are specified
	 * once again, this request is assumed to have been cancelled by the user and a {@link
	 * CredentialsInputCancelledException} is thrown. Otherwise, the token is requested again with the new credentials.
	 *
	 * @param userCredentials
	 * 		the credentials of the user
	 * @throws IOException
	 * 		if the connection could not be established but should
	 * @throws CredentialsInputCancelledException
	 * 		if the authentication failed and the given credentials are {@code null} or identical or if no credentials
	 * 		were entered
	 */
	public void updateAuthToken(final PasswordAuthentication userCredentials) throws IOException, CredentialsInputCancelledException {
		if (userCredentials == null) {
			throw new IllegalArgumentException("userCredentials must not be null!");
		}

		String username = userCredentials.getUserName();
		String password = new String(userCredentials.getPassword());

		HttpURLConnection connection = getAuthToken(username, password);
		try {
			int responseCode = connection.getResponseCode();
			// On 401 the user is asked again, and this recurses until the server accepts, the dialog
			// is cancelled, or the same username and password are entered again.
			if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
				PasswordAuthentication newCredentials = CloudUtilities.showPasswordDialog(false);
				if (newCredentials != null) {
					if (!(newCredentials.getUserName().equals(username) && new String(newCredentials.getPassword()).equals(password))) {
						updateAuthToken(newCredentials);
						return;
					}
				}

				// entered password and given password are the same or null was given
				throw new CredentialsInputCancelledException();
			} else if (responseCode != HttpURLConnection.HTTP_OK) {
				LogService.getRoot().log(Level.WARNING, "Could not get authentication token. Server response: " + connection.getResponseCode()
						+ ": " + connection.getResponseMessage());
				throw new IOException("Failed to login.");
			}

			AuthToken token = readAuthTokenFromConnection(connection);
			synchronized (AUTH_LOCK) {
				authToken = token;
			}
		} finally {
			connection.disconnect();
		}
	}

	private AuthToken readAuthTokenFromConnection(final HttpURLConnection connection) throws IOException {
		// Precondition: the caller has already checked for 200. The body is read only here.
		if (connection == null || connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IllegalArgumentException("connection must not be null and the return code must be 200!");
		}

		InputStreamReader inputStreamReader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8);
		try {
			String serverDateString = connection.getHeaderField(CONNECTION_HEADER_DATE);
			Date serverDate = null;
			try {
				serverDate = FORMAT_SERVER_DATE.get().parse(serverDateString);
			} catch (ParseException e) {
				LogService.getRoot().log(Level.WARNING, "Failed to parse server timestamp.");
			}

			AuthToken token = JacksonUtilities.parseJacksonString(CloudUtilities.readAllLinesFromInput(inputStreamReader, false),
					AuthToken.class);

			// in case the server and client time differ, compute difference between them
			long expireDelta;
			if (serverDate != null) {
				// The server's Date header and the token's expiry are both in server time, so only
				// their difference is kept. For example, server time 12:00 and expiry 14:00 give a
				// delta of 2 h, and with a client clock of 12:05 the stored expiry becomes 14:05.
				// This keeps the one-hour check below correct when the two clocks disagree.
				expireDelta = token.getExpireDate().getTime() - serverDate.getTime();
			} else {
				// If the Date header could not be parsed, the token is given 7,200,000 ms (2 h)
				// from now, whatever expiry the server sent.
				expireDelta = DEFAULT_TOKEN_EXPIRE_DELTA;
			}

			// The expiry date of the parsed token is overwritten in client time. Everything that
			// reads getExpireDate afterwards compares it with the local clock.
			token.setExpireDate(new Date(Calendar.getInstance().getTimeInMillis() + expireDelta));

			return token;
		} catch (IOException e) {
			LogService.getRoot().log(Level.WARNING, "Could not read authentication token.", e);
			throw new IOException("Failed to login.");
		}
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public BroadcastMessage getBroadcast() {
		return broadcast;
	}

	/**
	 * Checks whether SolreVexCloud Connection has been successfully established
	 *
	 * @return {@code true} if there is a connection
	 */
	public boolean isLoggedIn() {
		boolean loggedIn = false;
		synchronized (AUTH_LOCK) {
			loggedIn = authToken != null;
		}
		return loggedIn;
	}

	/**
	 * Sets the given token as auth token without an expire date.
	 *
	 * @param authToken
	 * 		the token to use
	 */
	public void setAuthToken(final String authToken) {
		synchronized (AUTH_LOCK) {
			this.authToken = new AuthToken();
			this.authToken.setToken(authToken);
			this.authToken.setExpireDate(null);
		}
	}

	/**
	 * Tries to login to SolreVex Cloud.
	 * <p>
	 * Note: Since the credentials are technically only verified right away, as they are required for other requests, a
	 * login attempt will be performed before actually logging in.
	 */
	public void login() throws CloudClientException, NexusCommunicationException {
		synchronized (LOGIN_LOGOUT_LOCK) {
			// don't fire a second time if immediately disconnected and reconnected
			if (!isLoggedIn() && canLogin()) {
				boolean eulaAccepted;
				try {
					eulaAccepted = NexusConnectionManager.INSTANCE.hasUserAcceptedCloudEULA(credentials
							.getUserName(), credentials.getPassword());
				} catch (NexusCommunicationException e) {
					invalidateAuthToken(false);
					throw e;
				}

				if(!eulaAccepted) {
					invalidateAuthToken(false);
					throw new EULAException("Please accept the SolreVex Cloud Terms of Service.");
				}

				// Cleared so the next canLogin() reuses the stored credentials instead of
				// prompting.
				loggedOut = false;
				updateUserInfo();
				// The plan list and the whitelist are fetched only while null, and logout() does
				// not reset them. A failed fetch leaves null, and it is retried on a later login
				// or getter call.
				if (fullSubscriptionList == null) {
					fullSubscriptionList = querySubscriptionPlans();
				}
				// Must follow updateUserInfo(), since the plan id is read from userInfo; with no
				// userInfo the plan stays null.
				activeSubscriptionPlan = queryActiveSubscriptionPlan();
				if (operatorWhitelist == null) {
					operatorWhitelist = queryWhitelist();
				}

				MaintenanceService.INSTANCE.getActiveMaintenanceIntervals();

				// A stored INFORMATION broadcast is fired again so that observers learn of it only
				// once the connection is up.
				if (getBroadcast() != null && BroadcastType.INFORMATION.getKey().equals(getBroadcast().getType())) {
					setBroadcast(getBroadcast(), true);
				}

				// observers should only be notified after connection is established AND users data and credit has been
				// retrieved.
				connectionObservable.fireUpdate(true);
			}
		}
	}

	/**
	 * Checks the server compatibility and the current broadcast, then verifies the credentials and requests an auth
	 * token.
	 *
	 * @throws ServerAPILevelIncompatibleException
	 * 		if there was an error verifying the server/client version compatibility
	 * @throws UnverifiedAccountException
	 * 		if the account is not yet verified by the user
	 * @throws BroadcastException
	 * 		if the Broadcast message is of blocking type
	 */
	private boolean canLogin() throws CredentialsInputCancelledException, CredentialsInvalidException, ServerAPILevelIncompatibleException, NoActiveSubscriptionException,
			UnverifiedAccountException, BroadcastException, TooManyRequestsException, NexusCommunicationException {

		BroadcastMessage newBroadcast = null;
		try {
			// The API level and the broadcast are fetched without credentials. An IOException from
			// either one is reported to the user as a connection error.
			ServerAPILevelCompatibility apiLevel = INSTANCE.isVersionCompatibleToServer();

			// A newer server fails at once. A server that is older, or has an unreadable level,
			// fails only after the broadcast below, so a blocking broadcast message takes
			// precedence.
			if (apiLevel == ServerAPILevelCompatibility.SERVER_GREATER) {
				throw new ServerAPILevelIncompatibleException(I18N.getGUIMessage("gui.error.cloud_server_api_level_greater"));
			}

			newBroadcast = INSTANCE.queryCurrentBroadcast();
			if (newBroadcast != null) {
				// Non-blocking broadcasts are stored without notifying observers. login() fires
				// the INFORMATION type once the login has completed.
				if (BroadcastType.fromString(newBroadcast.getType()) == BroadcastType.BLOCKING) {
					setBroadcast(newBroadcast, true);
					// Show cloud unavailable message immediately
					throw new BroadcastException(newBroadcast.getMessage());
				} else {
					setBroadcast(newBroadcast, false);
				}
			}

			if (apiLevel == ServerAPILevelCompatibility.SERVER_LESS) {
				throw new ServerAPILevelIncompatibleException(I18N.getGUIMessage("gui.error.cloud_server_api_level_less"));
			}

		} catch (IOException e) {
			throw new CredentialsInvalidException(
					I18N.getMessage(I18N.getErrorBundle(), "repository.error.check_connection.connect_error",
							I18N.getGUILabel("solrevex_cloud")));
		}

		PasswordAuthentication existingCredentials = credentials != null ? credentials
				: CloudUtilities.getCloudCredentialsFromWallet();
		PasswordAuthentication newCredentials = null;
		// After an explicit logout the dialog is always shown, even if the wallet holds
		// credentials. Otherwise stored or wallet credentials are reused silently, and the dialog
		// is shown only when there are none.
		if (loggedOut) {
			newCredentials = CloudUtilities.showPasswordDialog(false);
		} else if (existingCredentials != null) {
			newCredentials = existingCredentials;
		} else {
			newCredentials = CloudUtilities.showPasswordDialog(true);
		}

		if (newCredentials == null) {
			connectionObservable.fireUpdate(false);
			throw new CredentialsInputCancelledException();
		}
		// On HTTP 200 this stores the new auth token as a side effect, so isLoggedIn() is true
		// from here on.
		ConnectionStatus connectionStatus = checkConfiguration(newCredentials, true);

		// Check if the connection is successful. If not, either return to give credentials directly, or ask for new
		// credentials.
		if (!connectionStatus.isSuccessful()) {
			// Network failures, unverified accounts, missing subscriptions and blocked accounts
			// are final: the user is never asked for other credentials.
			if (connectionStatus.getConnectionException() instanceof ConnectException
					|| connectionStatus.getConnectionException() instanceof UnknownHostException) {
				connectionObservable.fireUpdate(false);
				throw new CredentialsInvalidException(connectionStatus.getReadableErrorString());
			} else if (connectionStatus.getConnectionException() instanceof UnverifiedAccountException) {
				// logout() clears the credentials and sets loggedOut, so the next attempt opens
				// the password dialog.
				logout();
				connectionObservable.fireUpdate(false);
				throw (UnverifiedAccountException) connectionStatus.getConnectionException();
			} else if (connectionStatus.getConnectionException() instanceof NoActiveSubscriptionException) {
				ButtonDialog dialog = new NoActiveSubscriptionDialog();
				dialog.setVisible(true);
				logout();
				connectionObservable.fireUpdate(false);
				throw (NoActiveSubscriptionException) connectionStatus.getConnectionException();
			} else if (connectionStatus.getConnectionException() instanceof TooManyRequestsException) {
				logout();
				connectionObservable.fireUpdate(false);
				throw (TooManyRequestsException) connectionStatus.getConnectionException();
			} else if (existingCredentials != null) {
				// ask for new credentials if there are some
				newCredentials = CloudUtilities.showPasswordDialog(false);
				if (newCredentials == null) {
					// user canceled
					connectionObservable.fireUpdate(false);
					throw new CredentialsInputCancelledException();
				} else {
					connectionStatus = checkConfiguration(newCredentials, true);
				}
			}
		}

		// re-check the error, maybe something changed
		if (!connectionStatus.isSuccessful()) {
			// not successful after all, cancel
			LogService.getRoot().log(Level.WARNING,
					"Failed to login into RM Cloud: " + connectionStatus.getReadableErrorString());
			connectionObservable.fireUpdate(false);
			throw new CredentialsInvalidException(connectionStatus.getReadableErrorString());
		}

		// Credentials are kept only after the server accepted them; a failed attempt leaves the
		// previous value in place.
		credentials = newCredentials;
		return true;
	}

	/**
	 * Not logged in means nothing is fetched and nobody is notified. A failed fetch sets userInfo
	 * to null and still notifies.
	 */
	public void updateUserInfo() throws CloudClientException {
		if (!isLoggedIn()) {
			return;
		}
		userInfo = createUserInfo();
		userInfoObservable.fireUpdate();
	}

	/**
	 * Requires stored credentials, so it can be used only after a successful canLogin().
	 */
	public void storeUserAcceptedCloudEULA() throws NexusCommunicationException {
		NexusConnectionManager.INSTANCE.storeUserAcceptedCloudEULA(credentials.getUserName(), credentials.getPassword());
	}

	/**
	 * Clears only per-user state; the hardware list, plan list and whitelist survive. -1 marks the
	 * server level as unknown again.
	 */
	public void logout() {
		synchronized (LOGIN_LOGOUT_LOCK) {
			invalidateAuthToken(false);
			credentials = null;
			userInfo = null;
			activeSubscriptionPlan = null;
			subscriptionHardwareList = null;
			loggedOut = true;
			serverAPILevel = -1;

			// Reaches observers only if the last notification was true.
			connectionObservable.fireUpdate(false);
			MaintenanceService.INSTANCE.forceUpdate();
		}
	}

	/**
	 * @return A list of all available hardware options that can be used to execute SolreVex Cloud jobs
	 */
	public List<Hardware> getAvailableHardware() {
		// Queried only while logged in. A failed query leaves null, which is retried on the next
		// call.
		if (fullHardwareList == null && isLoggedIn()) {
			fullHardwareList = queryAllHardware();
		}
		List<Hardware> availableHardware = new LinkedList<Hardware>();

		if (fullHardwareList == null) {
			return Collections.emptyList();
		}

		for (Hardware hw : fullHardwareList) {
			if (hw.isEnabled()) {
				availableHardware.add(hw);
			}
		}

		return availableHardware;
	}

	public Hardware getHardwareForId(final String hardwareId) {
		// Unlike getAvailableHardware this queries even when not logged in, so openConnection may
		// start a login. A hardwareId that matches no entry gives null.
		if (fullHardwareList == null) {
			fullHardwareList = queryAllHardware();
		}
		if (fullHardwareList == null) {
			return null;
		}
		for (Hardware hw : fullHardwareList) {
			if (hw.getId().equals(hardwareId)) {
				return hw;
			}
		}

		return null;
	}

	private int queryServerAPILevel() throws IOException {
		URL context = new URL(CloudUtilities.getCloudOrchestrationURL());
		HttpURLConnection connection = openUnauthenticatedConnection(new URL(context, getAPILevelURI()),
				"GET", false, true);

		InputStreamReader inputStreamReader = new InputStreamReader(connection.getInputStream(),
				StandardCharsets.UTF_8);
		try (BufferedReader reader = new BufferedReader(inputStreamReader)) {
			try {
				String line = reader.readLine();
				// A body that is empty or not numeric gives -1 (Integer.parseInt throws
				// NumberFormatException for null). That value is then treated as SERVER_LESS.
				return Integer.parseInt(line);
			} catch (NumberFormatException e) {
				return -1;
			}
		}
	}

	/**
	 * No Auth-Token header and no login attempt. This is used for the API level and the broadcast,
	 * which are queried before any credentials are checked.
	 */
	private HttpURLConnection openUnauthenticatedConnection(final URL url, final String method,
			final boolean doOutput, final boolean doInput) throws IOException {
		HttpURLConnection connection;
		connection = (HttpURLConnection) url.openConnection();
		WebServiceTools.setURLConnectionDefaults(connection);

		connection.setDoOutput(doOutput);
		connection.setDoInput(doInput);
		connection.setRequestMethod(method);

		return connection;
	}

	/**
	 * @return the compatibility of the SolreVex Cloud server API level with the running SolreVex Studio
	 * @throws IOException
	 * 		If a connection to the server cannot be opened
	 */
	public ServerAPILevelCompatibility isVersionCompatibleToServer() throws IOException {
		serverAPILevel = queryServerAPILevel();
		// For example, a server level of 4 against 3 gives SERVER_GREATER, and 2 or -1 gives
		// SERVER_LESS.
		if (serverAPILevel > COMPATIBLE_SERVER_API_LEVEL) {
			LogService.getRoot().log(Level.WARNING,
					"The version of SolreVex Studio is not compatible with SolreVex Cloud. Please update SolreVex Studio.");
			return ServerAPILevelCompatibility.SERVER_GREATER;
		} else if (serverAPILevel < COMPATIBLE_SERVER_API_LEVEL) {
			LogService.getRoot().log(Level.WARNING,
					"SolreVex Studio is a newer version than SolreVex Cloud. Please wait for SolreVex Cloud to be updated.");
			return ServerAPILevelCompatibility.SERVER_LESS;
		}
		return ServerAPILevelCompatibility.EQUAL;
	}

	/**
	 * Overwrites the current message.
	 *
	 * @param broadcast
	 * 		the new {@link BroadcastMessage}
	 * @param fireUpdate
	 * 		determines whether observers should be notified about the new message
	 */
	private void setBroadcast(final BroadcastMessage broadcast, boolean fireUpdate) {
		this.broadcast = broadcast;
		if (fireUpdate) {
			broadcastObservable.fireUpdate();
		}
	}

	/**
	 * @return {@link BroadcastMessage} the currently active {@link BroadcastMessage} of the Cloud endpoint, or
	 * {@code null} if there is no active message
	 * @throws IOException
	 * 		if the server connection could not be established
	 */
	private BroadcastMessage queryCurrentBroadcast() throws IOException {
		URL context = new URL(CloudUtilities.getCloudOrchestrationURL());
		HttpURLConnection connection = openUnauthenticatedConnection(
				new URL(context, buildURI(URI_BROADCAST_CURRENT)), "GET", false, true);
		// An IOException from the request itself is passed on to the caller; only parsing errors
		// below are turned into null.
		String content = Tools.readTextFile(connection.getInputStream());
		try {
			BroadcastMessage broadcast = JacksonUtilities.parseJacksonString(content, BroadcastMessage.class);
			// Make sure we only get accepted values and default to type blocking.
			BroadcastType type = BroadcastType.fromString(broadcast.getType());
			broadcast.setType(type != null ? type.getKey() : BroadcastType.BLOCKING.getKey());

			// A message that is empty or blank means there is no broadcast, even when the type is
			// blocking.
			if (broadcast.getMessage() == null || broadcast.getMessage().trim().isEmpty()) {
				return null;
			}

			return broadcast;
		} catch (final IOException e) {
			LogService.getRoot().log(Level.WARNING, "Failed to read current broadcast from server!", e);
			return null;
		}
	}

	/**
	 * Returns a list of all available subscription plans.
	 *
	 * @return a list of subscription plans, may be {@code null} if there is an exception
	 */
	private List<SubscriptionPlan> querySubscriptionPlans() {
		HttpURLConnection connection = null;
		try {
			connection = openConnection(buildURI(URI_SUBSCRIPTION_PLAN_ALL), "GET", false, true);

			InputStreamReader inputStreamReader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8);
			return Arrays.asList(JacksonUtilities.parseJacksonString(CloudUtilities.readAllLinesFromInput(inputStreamReader, false), SubscriptionPlan[].class));
		} catch (IOException | CloudClientException e) {
			LogService.getRoot().log(Level.WARNING, "Failed to read available subscription plans from server!", e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private SubscriptionPlan queryActiveSubscriptionPlan() {
		if (userInfo == null) {
			return null;
		}

		HttpURLConnection connection = null;
		try {
			connection = openConnection(buildURI(URI_SUBSCRIPTION_PLAN + userInfo.getActiveSubscriptionPlanId()),
					"GET", false, true);

			InputStreamReader inputStreamReader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8);
			String output = CloudUtilities.readAllLinesFromInput(inputStreamReader, false);

			// An empty body means the user has no active plan.
			if (output.trim().isEmpty()) {
				return null;
			}

			return JacksonUtilities.parseJacksonString(output, SubscriptionPlan.class);
		} catch (IOException | CloudClientException e) {
			LogService.getRoot().log(Level.WARNING, "Failed to read active subscription from server!", e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * @return The list of hardware a given subscription subsumes.
	 */
	private List<Hardware> getSubscriptionHardware(final SubscriptionPlan subscriptionPlan) {
		List<Hardware> subscribedHardware = new ArrayList<Hardware>();
		// Only enabled entries are copied; getHardware() of the plan must not be null.
		for (Hardware h : subscriptionPlan.getHardware()) {
			if (h.isEnabled()) {
				subscribedHardware.add(h);
			}
		}

		return subscribedHardware;
	}

	/**
	 * Returns a list of enabled {@link Hardware}s that are offered by the current {@link #activeSubscriptionPlan}.
	 *
	 * @return enabled subscription hardwares or an empty list if a problem occurred
	 */
	public List<Hardware> getSubscriptionHardware() {
		if (activeSubscriptionPlan == null && isLoggedIn()) {
			activeSubscriptionPlan = queryActiveSubscriptionPlan();
		}

		if (activeSubscriptionPlan == null) {
			return Collections.emptyList();
		}

		// Cached for the active plan, and reset only by logout().
		if (subscriptionHardwareList == null) {
			subscriptionHardwareList = getSubscriptionHardware(activeSubscriptionPlan);
		}

		return subscriptionHardwareList;
	}

	/**
	 * Retrieve the active subscription plan.
	 *
	 * @return the active subscription plan or {@code null} if there is none
	 */
	public SubscriptionPlan getActiveSubscriptionPlan() {
		if (activeSubscriptionPlan == null && isLoggedIn()) {
			activeSubscriptionPlan = queryActiveSubscriptionPlan();
		}

		// may be null if there is no active plan
		return activeSubscriptionPlan;
	}

	public boolean isUserSubscribedToHardware(final Hardware hardware) {
		if (activeSubscriptionPlan == null && isLoggedIn()) {
			activeSubscriptionPlan = queryActiveSubscriptionPlan();
		}

		if (activeSubscriptionPlan == null) {
			return false;
		}

		if (subscriptionHardwareList == null) {
			subscriptionHardwareList = getSubscriptionHardware(activeSubscriptionPlan);
		}

		return subscriptionHardwareList.contains(hardware);
	}

	/**
	 * Returns a list of {@link Hardware}s that are offered by all {@link #fullSubscriptionList subscription plans} that
	 * are of higher {@link SubscriptionPlan#getPrecedence()} than the current {@link #activeSubscriptionPlan}.
	 *
	 * @return a list of suggested hardware
	 */
	public List<Hardware> getSuggestedHardware() {
		boolean isLoggedIn = isLoggedIn();
		if (fullSubscriptionList == null && isLoggedIn) {
			fullSubscriptionList = querySubscriptionPlans();
		}

		if (activeSubscriptionPlan == null && isLoggedIn) {
			activeSubscriptionPlan = queryActiveSubscriptionPlan();
		}

		if (activeSubscriptionPlan == null || fullSubscriptionList == null) {
			return Collections.emptyList();
		}

		int minPrecedence = activeSubscriptionPlan.getPrecedence();
		Set<Hardware> suggestedHardware = new HashSet<>();
		for (SubscriptionPlan subscriptionPlan : fullSubscriptionList) {
			// Plans of equal precedence, including the active plan itself, are included. The set
			// removes hardware offered by several plans, so the order of the result is
			// unspecified.
			if (subscriptionPlan.getPrecedence() >= minPrecedence) {
				for (Hardware h : subscriptionPlan.getHardware()) {
					if (h.isEnabled()) {
						suggestedHardware.add(h);
					}
				}
			}
		}

		return new ArrayList<>(suggestedHardware);
	}

	/**
	 * Retrieves the operator white list from the server.
	 *
	 * @return the white list as list of operator keys, if the operator white list could be retrieved, or an empty list
	 * 		otherwise
	 */
	public List<String> getOperatorWhitelist() {
		if (operatorWhitelist == null && isLoggedIn()) {
			operatorWhitelist = queryWhitelist();
		}

		if (operatorWhitelist == null) {
			return Collections.emptyList();
		} else {
			return operatorWhitelist;
		}
	}

	public void addConnectionObserver(final Observer<Boolean> observer) {
		connectionObservable.addObserver(observer, false);
	}

	public void addUserInfoObserver(final Observer<UserInfo> observer) {
		userInfoObservable.addObserver(observer, false);
	}

	public void removeUserInfoObserver(final Observer<UserInfo> observer) {
		userInfoObservable.removeObserver(observer);
	}

	public void addBroadcastObserver(final Observer<BroadcastMessage> observer) {
		broadcastObservable.addObserver(observer, false);
	}

	/**
	 * Returns the user's white-list of operators that are allowed to be submitted for execution.
	 * 
	 * @return the user's list of operators, or {@code null} if an error occurred
	 */
	private List<String> queryWhitelist() {
		HttpURLConnection connection = null;
		try {
			connection = openConnection(buildURI(URI_OPERATOR_WHITELIST), "GET", false, true);

			InputStreamReader inputStreamReader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8);
			return Arrays.asList(JacksonUtilities.parseJacksonString(CloudUtilities.readAllLinesFromInput(inputStreamReader, false), String[].class));
		} catch (IOException | CloudClientException e) {
			LogService.getRoot().log(Level.WARNING, "Failed to read operator whitelist from server!", e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private ConnectionStatus checkConfiguration(final PasswordAuthentication credentials, final boolean updateAuthToken)
			throws CredentialsInputCancelledException {
		HttpURLConnection authConnection = null;
		try {
			authConnection = getAuthToken(credentials.getUserName(), new String(credentials.getPassword()), CHECK_CONFIG_TIMEOUT);

			int responseCode = authConnection.getResponseCode();
			// The status codes map onto the exception types that canLogin() branches on. A 404,
			// other 4xx and 5xx codes carry no exception, so stored credentials get a retry
			// through the dialog.
			switch (responseCode) {
				case HttpURLConnection.HTTP_OK:
					synchronized (AUTH_LOCK) {
						authToken = readAuthTokenFromConnection(authConnection);
					}
					return new ConnectionStatus();
				case HttpURLConnection.HTTP_NOT_FOUND:
					return new ConnectionStatus(I18N.getMessage(I18N.getErrorBundle(), "cloud.error.connect_error"), null);
				case HttpURLConnection.HTTP_FORBIDDEN:
					return new ConnectionStatus(I18N.getMessage(I18N.getErrorBundle(), "cloud.error.unverified_user_account"),
							new UnverifiedAccountException("Unverified user account. Please verify your email address."));
				case HttpURLConnection.HTTP_PAYMENT_REQUIRED:
					return new ConnectionStatus(I18N.getMessage(I18N.getErrorBundle(), "cloud.error.no_active_subscription_plan"),
							new NoActiveSubscriptionException("No active subscription plan."));
				case TooManyRequestsException.HTTP_STATUS_CODE:
					System.out.println("WOOOOOOOOOOOOOOOOOOOOOOOOO");
					return new ConnectionStatus(I18N.getMessage(I18N.getErrorBundle(), "cloud.error.blocked_user_account"),
							new TooManyRequestsException("Account has been blocked. We've sent you an email to unblock your account."));
				default:
					if (responseCode >= 400 && responseCode < 500) {
						return new ConnectionStatus(
								I18N.getMessage(I18N.getErrorBundle(), "repository.error.check_connection.authentication_error"), null);
					} else if (responseCode >= 500 && responseCode < 600) {
						LogService.getRoot().log(Level.WARNING, "Could not log into SolreVex Cloud, status " + responseCode);
						return new ConnectionStatus(I18N.getMessage(I18N.getErrorBundle(), "cloud.error.connect_error"), null);
					} else {
						LogService.getRoot().log(Level.WARNING, "Could not log into SolreVex Cloud, status " + responseCode);
						return new ConnectionStatus(I18N.getMessage(I18N.getErrorBundle(), "cloud.error.connect_error"), null);
					}
			}
		} catch (UnknownHostException e) {
			return new ConnectionStatus(I18N.getMessage(I18N.getErrorBundle(), "repository.error.check_connection.unknown_host",
					e.getLocalizedMessage()), e);
		} catch (ConnectException e) {
			return new ConnectionStatus(I18N.getMessage(I18N.getErrorBundle(), "repository.error.check_connection.connect_error",
					I18N.getGUILabel("solrevex_cloud")), e);
		} catch (IOException e) {
			// This also covers failures while reading the token body in
			// readAuthTokenFromConnection.
			return new ConnectionStatus(e.getMessage(), e);
		} finally {
			if (authConnection != null) {
				authConnection.disconnect();
			}
		}
	}

	/**
	 * Returns the connection after the request body has been sent. The caller reads the status,
	 * must disconnect, and for 200 passes the connection to readAuthTokenFromConnection.
	 */
	private HttpURLConnection getAuthToken(final String username, final String password)
			throws MalformedURLException, IOException, ProtocolException, JsonProcessingException {
		return getAuthToken(username, password, -1);
	}

	private HttpURLConnection getAuthToken(final String username, final String password, final int timeout)
			throws MalformedURLException, IOException, ProtocolException, JsonProcessingException {

		URL context = new URL(CloudUtilities.getCloudOrchestrationURL());
		URL url = new URL(context, buildURI(URI_REQUEST_AUTH_TOKEN));
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		WebServiceTools.setURLConnectionDefaults(connection);
		if (timeout >= 0) {
			connection.setReadTimeout(timeout);
			connection.setConnectTimeout(timeout);
		}

		connection.setDoInput(true);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty(REQUEST_KEY_CONTENTTYPE, REQUEST_VALUE_CONTENTTYPE_JSON);
		connection.setRequestProperty(CONNECTION_HEADER_ACCEPT_CHARSET, ENCODING);

		// create the body of the request
		ObjectMapper mapper = new ObjectMapper();
		Map<String, Object> jsonMap = new HashMap<>();
		jsonMap.put(JSON_KEY_USERNAME, username);
		jsonMap.put(JSON_KEY_PASSWORD, password);
		String jsonCredentialsRepresentation = mapper.writeValueAsString(jsonMap);

		// Closing the output stream here completes the request body; the response is read later
		// through getResponseCode.
		try (OutputStream out = connection.getOutputStream();
				PrintWriter writer = new PrintWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8), true)) {
			byte[] buffer = new byte[CloudUtilities.BUFFER_SIZE];
			int length;
			InputStream jsonIn = new ByteArrayInputStream(jsonCredentialsRepresentation.getBytes(StandardCharsets.UTF_8));
			while ((length = jsonIn.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
			out.flush();
		}
		return connection;
	}

	/**
	 * Reads all available hardware options from the server.
	 *
	 * @return the list of hardware or {@code null} if there was an exception
	 */
	private List<Hardware> queryAllHardware() {
		HttpURLConnection connection = null;
		try {
			connection = openConnection(buildURI(URI_HARDWARE_ALL), "GET", false, true);

			InputStreamReader inputStreamReader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8);
			String output = CloudUtilities.readAllLinesFromInput(inputStreamReader, false);
			return Arrays.asList(JacksonUtilities.parseJacksonString(output, Hardware[].class));
		} catch (IOException | CloudClientException e) {
			LogService.getRoot().log(Level.WARNING, "Failed to read available hardware from server!", e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private UserInfo createUserInfo() throws CloudClientException {
		HttpURLConnection connection = null;
		try {
			// The first attempt skips the login check because this runs inside login(), right
			// after canLogin stored a fresh token.
			connection = INSTANCE.openConnection(CloudClient.getAboutMeURI(), "GET", false, true,
					true);
			int code = connection.getResponseCode();
			if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
				// 401
				connection.disconnect();
				// The token is dropped only when credentials are stored. In that case the retry
				// below finds no token and runs login() again with them; synchronized is
				// reentrant, so this works under LOGIN_LOGOUT_LOCK. A token set through
				// setAuthToken without credentials is kept, and the retry sends it again.
				INSTANCE.invalidateAuthToken(true);
				connection = INSTANCE.openConnection(CloudClient.getAboutMeURI(), "GET", false,
						true, false);
				code = connection.getResponseCode();
			}

			if (code != HttpURLConnection.HTTP_OK) {
				LogService.getRoot().log(Level.WARNING, "Could not get account information. Server response: " + code + ": " + connection.getResponseMessage());
				return null;
			}
			InputStreamReader inputStreamReader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8);
			return JacksonUtilities.parseJacksonString(CloudUtilities.readAllLinesFromInput(inputStreamReader, false), UserInfo.class);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return null;
	}

	/**
	 * For example, "me" becomes "/rmc/rest/me".
	 */
	private static String buildURI(final String uri) {
		if (uri == null) {
			throw new IllegalArgumentException("uri must not be null!");
		}
		return URI_BASE + uri;
	}
}
