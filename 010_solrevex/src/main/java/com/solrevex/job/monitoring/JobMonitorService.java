package com.solrevex.job.monitoring;

import com.solrevex.job.monitoring.entity.ExecuteEntry;
import com.solrevex.job.monitoring.exception.JobMonitoringException;
import com.solrevex.tools.CloudClient;
import com.solrevex.tools.CloudClientException;
import com.solrevex.tools.CloudUtilities;
import com.solrevex.tools.CredentialsInputCancelledException;
import com.solrevex.tools.I18N;
import com.solrevex.tools.JacksonUtilities;
import com.solrevex.tools.LogService;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * Handles creating HttpUrlConnection and communicating with the service backend to acquire all execute entries and get
 * specific content
 *
 */
public enum JobMonitorService {
	INSTANCE;
	private static final Logger LOGGER = LogService.getRoot();
	/**
	 * Held for the whole of retrieveAllExecuteEntries, so concurrent callers build the URI, fetch,
	 * and read lastUpdateServerTime one at a time.
	 */
	private Object updateLock = new Object();
	/**
	 * Server time in milliseconds from the Date header of the last successful GET. It is 0 when
	 * the response has no Date header.
	 */
	private long lastUpdateServerTime;

	/**
	 * returns the singleton instance of this enum
	 *
	 * @return the singleton instance
	 */
	public static JobMonitorService getInstance() {
		return INSTANCE;
	}

	/**
	 * Retrieves all ExecuteEntries from the backend and returns a
	 * {@link JobMonitorResponse}
	 *
	 * @param from
	 *            start of the requested time range, ignored if not positive
	 * @param to
	 *            end of the requested time range, ignored if not positive
	 * @return a HTTP response in the form of {@link JobMonitorResponse}
	 * @throws JobMonitoringException
	 * @throws CloudClientException
	 */
	public JobMonitorResponse retrieveAllExecuteEntries(long from, long to)
			throws JobMonitoringException, CloudClientException {
		synchronized (updateLock) {

			LOGGER.log(Level.FINEST,
					"Fetching job updates from: " + from + " to:" + to);

			String uri = CloudClient.getExecuteURI();

			// add timestamp if defined
			final DateFormat dateFormat = DATE_FORMAT.get();
			String fromTime = null;
			// A bound that is not positive counts as unset and is left out of the query.
			if (from > 0) {
				fromTime = dateFormat.format(new Date(from));
			}
			String toTime = null;
			if (to > 0) {
				toTime = dateFormat.format(new Date(to));
			}
			final boolean fromDefined = fromTime != null;
			final boolean toDefined = toTime != null;
			try {
				if (fromDefined || toDefined) {
					// The query takes the form "?from=..", "?to=.." or "?from=..&to..". Encoding
					// turns the spaces in the formatted date into '+', ':' into %3A and '+' into
					// %2B.
					uri += "?";

					if (fromDefined) {
						uri += "from="
								+ URLEncoder.encode(fromTime,
										StandardCharsets.UTF_8.name());
					}
					// The ampersand is needed only when a from parameter already follows the
					// question mark.
					if (fromDefined && toDefined) {
						uri += "&to="
								+ URLEncoder.encode(toTime,
										StandardCharsets.UTF_8.name());
					} else if (toDefined) {
						uri += "to="
								+ URLEncoder.encode(toTime,
										StandardCharsets.UTF_8.name());
					}
				}
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is a standard encoding - should never happen
				throw new RuntimeException("UTF-8 encoding is unsupported");
			}

			// step 2: send request and parse response
			JobMonitorResponse response;
			try {
				String content = getContentFromServer(uri, false);
				// getContentFromServer stores the response's Date header before it returns. That
				// value is then attached to these parsed entries.
				ExecuteEntry[] entryList = JacksonUtilities.parseJacksonString(
						content, ExecuteEntry[].class);

				// construct return object with server timestamp
				response = new JobMonitorResponse(entryList,
						lastUpdateServerTime);
			} catch (IOException e) {
				// Only parsing can fail here, because network errors from getContentFromServer
				// already arrive as JobMonitoringException.
				throw new JobMonitoringException(I18N.getMessage(
						I18N.getErrorBundle(), "cloud.error.invalid_content"),
						e);
			}
			return response;
		}
	}

	/**
	 * Runs outside updateLock. A successful fetch here also overwrites lastUpdateServerTime.
	 */
	public String getLogContent(String executeId)
			throws JobMonitoringException, CloudClientException {
		String uri = CloudClient.getLogURI(executeId);
		return getContentFromServer(uri, true);
	}

	/**
	 * Sends a GET to the URI and returns the whole body as text. On a 401 the token is invalidated
	 * and the request is retried once. A second error status surfaces as an IOException from
	 * getInputStream.
	 */
	private String getContentFromServer(String uri, boolean addLineBreaks)
			throws CloudClientException, JobMonitoringException {
		HttpURLConnection connection = null;
		try {
			// open new connection every time
			connection = CloudClient.INSTANCE.openConnection(uri, "GET", false,
					true);

			// retry if unauthorized
			if (connection.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
				// Only one retry is made. If the new connection also returns 401, getInputStream
				// below throws.
				connection.disconnect();
				CloudClient.INSTANCE.invalidateAuthToken(true);
				connection = CloudClient.INSTANCE.openConnection(uri, "GET",
						false, true);
			}

			InputStreamReader inputStreamReader = null;
			try {
				inputStreamReader = new InputStreamReader(
						connection.getInputStream(), CloudClient.getEncoding());
			} catch (UnsupportedEncodingException e) {
				// the client encoding should always be supported
				throw new RuntimeException(CloudClient.getEncoding()
						+ " encoding is unsupported");
			}

			// only reached if the request was successful
			synchronized (updateLock) {
				lastUpdateServerTime = connection.getDate();
			}
			// The Date header is stored before the body is read, so a failed read still leaves the
			// new timestamp in place.
			return CloudUtilities.readAllLinesFromInput(inputStreamReader,
					true);
		} catch (IOException e) {
			// Every IOException becomes a JobMonitoringException. A FileNotFoundException here
			// comes from getInputStream on a 404 or 410 response.
			if (e instanceof UnknownHostException) {
				throw new JobMonitoringException(I18N.getMessage(
						I18N.getErrorBundle(), "cloud.error.unknown_host",
						e.getLocalizedMessage(), e));
			} else if (e instanceof ConnectException
					|| e instanceof FileNotFoundException) {
				throw new JobMonitoringException(I18N.getMessage(
						I18N.getErrorBundle(), "cloud.error.connect_error"), e);
			} else {
				throw new JobMonitoringException(e.getMessage(), e);
			}
		}
	}

	/**
	 * Sends a POST asking the server to stop one execute. After at most one retry on 401, any
	 * status other than 200 counts as a failure. Cancelled credential input ends the call without
	 * an error.
	 */
	public void stopExecute(String executeId)
			throws JobMonitoringException, CloudClientException {
		String uri = CloudClient.getExecuteStopURI(executeId);
		try {
			HttpURLConnection connection = CloudClient.INSTANCE.openConnection(
					uri, "POST", false, true);

			// retry one time if unauthorized
			if (connection.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
				connection.disconnect();
				CloudClient.INSTANCE.invalidateAuthToken(true);
				connection = CloudClient.INSTANCE.openConnection(uri, "POST",
						false, true);
			}

			// make sure it works
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new JobMonitoringException(
						I18N.getMessage(I18N.getErrorBundle(),
								"cloud_monitor.error.stop_execute"));
			}
		} catch (CredentialsInputCancelledException e) {
			// thrown when user cancels input, can ignore
		} catch (IOException e) {
			// FileNotFoundException gets no special case here, because the body is never read and
			// getResponseCode returns error statuses instead of throwing.
			if (e instanceof UnknownHostException) {
				throw new JobMonitoringException(I18N.getMessage(
						I18N.getErrorBundle(), "cloud.error.unknown_host",
						e.getLocalizedMessage(), e));
			} else if (e instanceof ConnectException) {
				throw new JobMonitoringException(I18N.getMessage(
						I18N.getErrorBundle(), "cloud.error.connect_error"), e);
			} else {
				throw new JobMonitoringException(e.getMessage(), e);
			}
		}

	}

	public void updateUserInfo() throws CloudClientException {
		CloudClient.INSTANCE.updateUserInfo();
	}

	/**
	 * SimpleDateFormat is not thread-safe, so each thread gets its own instance.
	 */
	protected static final ThreadLocal<DateFormat> DATE_FORMAT = new ThreadLocal<DateFormat>() {
		@Override
		protected DateFormat initialValue() {
			// Uses a 12-hour clock with an AM/PM marker and a numeric zone offset. Output follows
			// the JVM's default time zone and locale.
			return new SimpleDateFormat("yyyy-MM-dd hh:mm:ss aa Z");
		}
	};

}
