package com.solrevex.extension.remote.saml.ui;

import com.solrevex.tools.LogService;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFinished;

import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Observes the loading of documents on the browser and checks if the STS landing page has been loaded. In this case the
 * dialog doesn't have to be shown to the user, otherwise user interaction is required for logging in.
 */
class EarlySuccessLoginListener {

	private final URL targetUrl;

	/**
	 * The latch that waits until the early success happens or the timeout expires.
	 */
	private CountDownLatch doneSignal = new CountDownLatch(1);

	/**
	 * 3 seconds. If that page doesn't load, show the dialog to the user to log in.
	 */
	private static final int EARLY_LOGIN_TIMEOUT_SECONDS = 3;

	EarlySuccessLoginListener(final URL baseUrl) {
		// Computed the same way as in CloseDialogLoginListener, so both listeners react to the
		// same page.
		this.targetUrl = UrlUtils.calculateStsTargetUrl(baseUrl);

	}

	/**
	 * Signals an early success if the loaded page is the STS landing page, thanks to an already established session
	 * with the IDP.
	 *
	 * @param event
	 * 		the load finished on the main frame event
	 */
	public void onFinishLoadingFrame(final FrameLoadFinished event) {
		if (UrlUtils.safeCheckURLReached(event.url(), targetUrl)) {
			LogService.getRoot().finer("SolreVex AI Hub: Secure Token Service served ticket from authenticated "
					+ "session.");
			// The latch count is 1, so later loads of the page have no further effect.
			doneSignal.countDown();
		}
	}

	/**
	 * Waits until either the {@link #EARLY_LOGIN_TIMEOUT_SECONDS} is passed or an early success is signaled.
	 *
	 * @return true if an early success was signaled back by the callback, false if the timeout passed
	 */
	boolean awaitForEarlySuccess() {
		// await returns true as soon as the latch is counted down, or false after 3 seconds. On
		// interrupt, the flag is restored and the unchecked exception ends up wrapped by
		// CachedTokenStore.getToken.
		try {
			// either completed or expired; in the latter case the caller shows the dialog
			return doneSignal.await(EARLY_LOGIN_TIMEOUT_SECONDS, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			LogService.getRoot().warning("Authentication was interrupted. Wrapping up.");
			Thread.currentThread().interrupt();
			// early success didn't finish and we can't show a dialog
			throw new RuntimeException(e);
		}
	}
}
