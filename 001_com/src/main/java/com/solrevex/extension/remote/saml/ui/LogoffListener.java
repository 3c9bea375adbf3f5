package com.solrevex.extension.remote.saml.ui;

import com.solrevex.tools.LogService;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFinished;

import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Simple helper class to watch out for a successful load event on a specified target page events.
 */
class LogoffListener {

	private final CountDownLatch doneSignal = new CountDownLatch(1);

	private final URL targetUrl;

	/**
	 * 3 seconds before we give up on a successful log off.
	 */
	private static final int LOGOFF_TIMEOUT_SECONDS = 3;

	LogoffListener(final URL baseUrl) {
		this.targetUrl = UrlUtils.calculateLogoffLandingUrl(baseUrl);
	}

	/**
	 * Closes the respective latch if the load finished on the target page on the main frame.
	 *
	 * @param event
	 * 		the frame load finished
	 */
	public void onFinishLoadingFrame(final FrameLoadFinished event) {
		if (UrlUtils.safeCheckURLReached(event.url(), targetUrl)) {
			LogService.getRoot().finer("Logoff completed successfully.");
			// Redirect pages loaded before the landing page only produce a log line and leave the
			// latch untouched.
			doneSignal.countDown();
		} else {
			LogService.getRoot()
					.finer(() -> String.format("Incomplete logoff yet. Landed on %s instead of %s.",
							UrlUtils.safeURLTrimmer(event.url()), targetUrl));
		}
	}

	/**
	 * Waits to get a successful callback on the latch or to hit the {@link #LOGOFF_TIMEOUT_SECONDS}.
	 */
	void awaitToLogoff() {
		try {
			// A timeout is only logged, not thrown, so the caller continues and closes the browser
			// either way.
			if (!doneSignal.await(LOGOFF_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
				LogService.getRoot().warning("Couldn't completely logoff within timeout.");
			}
		} catch (InterruptedException e) {
			LogService.getRoot().warning("Logoff was interrupted. Wrapping up.");
			// On interrupt, the flag is restored and the method returns normally without waiting
			// further.
			Thread.currentThread().interrupt();
		}
	}
}
