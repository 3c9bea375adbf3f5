package com.solrevex.extension.remote.saml.ui;

import com.solrevex.repository.RepositoryException;
import com.solrevex.tools.I18N;
import com.solrevex.tools.LogService;
import com.teamdev.jxbrowser.net.HttpStatus;
import com.teamdev.jxbrowser.net.event.RequestCompleted;
import com.teamdev.jxbrowser.net.event.ResponseBytesReceived;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Listens to network callbacks to capture the JWT tokens.
 */
class CaptureResultLoginListener {

	private URL targetUrl;

	/**
	 * Fragments are added from browser network callbacks on other threads, hence the synchronized
	 * list. The flags below are volatile for the same reason.
	 */
	private final List<byte[]> jwtFragments = Collections.synchronizedList(new ArrayList<>());

	private volatile boolean tokenEndpointReached = false;
	private volatile boolean endpointServedToken;
	private volatile int endpointError;

	/**
	 * Listens to completed request callback and monitors if there was a complete STS callback or not.
	 *
	 * @param params the request completed callback params
	 */
	public void onCompleted(final RequestCompleted params) {
		if (UrlUtils.safeCheckURLReached(params.urlRequest().url(), targetUrl)) {
			tokenEndpointReached = true;
			// Only 200 counts as success. Any other code, including other 2xx codes, is kept for
			// the error message.
			if (HttpStatus.OK.value() == params.responseCode()) {
				endpointServedToken = true;
				LogService.getRoot().finer("Solrevex AI Hub: Secure Token Service reached successfully.");
			} else {
				endpointServedToken = false;
				endpointError = params.responseCode();
				LogService.getRoot()
						.warning(() -> String.format(
								"Solrevex AI Hub: Secure Token Service couldn't serve token on %s. Received http error code: %s.",
								params.urlRequest().url(), params.responseCode()));
			}
		}
	}

	/**
	 * Listens to the data received by the browser and collects the response fragments of the target URL.
	 *
	 * @param params
	 * 		the data received params
	 */
	public void onDataReceived(final ResponseBytesReceived params) {
		if (UrlUtils.safeCheckURLReached(params.urlRequest().url(), targetUrl)) {
			// The response body can arrive in several chunks. They are kept in arrival order and
			// joined in decodeData.
			jwtFragments.add(params.data());
		}
	}

	/**
	 * Gather the received JWT token from the interceptions. It expects the server to actually load the target url.
	 *
	 * @return the JWT token or an exception if the interception was not successful
	 * @throws RepositoryException
	 * 		if the {@link #tokenEndpointReached} didn't catch an STS reach or there were no JWT fragments
	 */
	String getCapturedResult() throws RepositoryException {
		if (!tokenEndpointReached) {
			throw new RepositoryException(I18N.getErrorMessage("repository.error.saml.cannot_reach_sts"));
		}
		if (!endpointServedToken) {
			// Only 401, 403 and 404 have dedicated messages. The 404 message names the target URL,
			// and every other code is reported as a number.
			switch (endpointError) {
				case 401:
					throw new RepositoryException(I18N.getErrorMessage("repository.error.saml.error_on_sts.401"));
				case 403:
					throw new RepositoryException(I18N.getErrorMessage("repository.error.saml.error_on_sts.403"));
				case 404:
					throw new RepositoryException(I18N.getErrorMessage("repository.error.saml.error_on_sts.404", targetUrl));
				default:
					throw new RepositoryException(I18N.getErrorMessage("repository.error.saml.error_on_sts.xxx", endpointError));
			}
		}
		// A 200 response with no body is still treated as a missing token.
		if (jwtFragments.isEmpty()) {
			throw new RepositoryException(I18N.getErrorMessage("repository.error.saml.no_jwt_token"));
		}
		return decodeData(jwtFragments);
	}

	/**
	 * Sets the new target URL and clears any existing token. This must be called before a new browser load is done.
	 *
	 * @param targetUrl
	 * 		the target URL that if reached the capturing should start
	 */
	void setTargetUrl(final URL targetUrl) {
		this.targetUrl = targetUrl;
		// Clearing before each load keeps fragments and status of an earlier load out of the new result.
		this.jwtFragments.clear();
		this.tokenEndpointReached = false;
		this.endpointServedToken = false;
		this.endpointError = 0;
	}

	private static String decodeData(final List<byte[]> fragments) {
		StringBuilder buf = new StringBuilder();
		for (byte[] fragment : fragments) {
			// ISO-8859-1 maps each byte to exactly one char, so a chunk boundary can never split a
			// character. For the ASCII text of a JWT, this yields the text unchanged.
			buf.append(new String(fragment, StandardCharsets.ISO_8859_1));
		}
		return buf.toString();
	}
}
