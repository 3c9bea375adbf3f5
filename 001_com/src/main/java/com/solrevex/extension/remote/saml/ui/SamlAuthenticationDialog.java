package com.solrevex.extension.remote.saml.ui;

import com.solrevex.extension.browser.BrowserFactory;
import com.solrevex.extension.browser.gui.BrowserComponent;
import com.solrevex.extension.browser.gui.HTML5ComponentFactory;
import com.solrevex.gui.SolreVexGUI;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.repository.RepositoryConnectionCancelledException;
import com.solrevex.repository.RepositoryException;
import com.solrevex.tools.I18N;
import com.solrevex.tools.LogService;
import com.solrevex.tools.SecurityTools;
import com.solrevex.tools.ShutdownHooks;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.engine.EngineOptions;
import com.teamdev.jxbrowser.engine.RenderingMode;
import com.teamdev.jxbrowser.event.Subscription;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFinished;
import com.teamdev.jxbrowser.net.callback.AuthenticateCallback;
import com.teamdev.jxbrowser.net.callback.BeforeUrlRequestCallback;
import com.teamdev.jxbrowser.net.event.RequestCompleted;
import com.teamdev.jxbrowser.net.event.ResponseBytesReceived;

import java.net.URL;
import java.util.concurrent.CountDownLatch;

import javax.swing.JComponent;
import javax.swing.JDialog;

/**
 * Shows a modal SSO login dialog. You can call {@link #getJWT(URL)} and get the JWT served by the Secure Token Service
 * after a successful login.
 *
 * <p>If the STS landing page is reached without user interaction (existing IDP session), no dialog is shown.</p>
 */
public final class SamlAuthenticationDialog {

	private static final String RM_SERVER_SAML = "AI Hub SAML";
	private static final int REMOTE_DEBUGGING_PORT_SAML = 9942;

	private static final TraceableNetworkListener TRACE_LISTENER = new TraceableNetworkListener();
	/**
	 * Each thread gets its own capture listener, reused across calls and reset through
	 * setTargetUrl.
	 */
	private static final ThreadLocal<CaptureResultLoginListener> RESULT_LISTENER = ThreadLocal.withInitial(CaptureResultLoginListener::new);

	/**
	 * the engine is kept open and reused between browsers
	 */
	private static volatile Engine samlEngine;

	static {
		// The shared engine stays open between logins and is closed only on shutdown.
		ShutdownHooks.addShutdownHook(() -> {
			if (samlEngine != null) {
				BrowserFactory.closeAsync(samlEngine);
			}
		});
	}

	private SamlAuthenticationDialog() {

	}

	/**
	 * Loads the Secure Token Service of the given URL and shows an SSO login dialog if needed. The returned string is
	 * the JWT token served by the Secure Token Service.
	 *
	 * @return the JWT token
	 * @throws RepositoryConnectionCancelledException
	 * 		if the user cancelled the login
	 */
	public static synchronized String getJWT(final URL baseURL) throws RepositoryException {
		UrlUtils.checkConnectivity(baseURL);

		URL targetUrl = UrlUtils.calculateStsTargetUrl(baseURL);
		EarlySuccessLoginListener earlySuccessLoginListener = new EarlySuccessLoginListener(baseURL);
		CloseDialogLoginListener dialogCloserListener = new CloseDialogLoginListener(baseURL);

		Browser browser = createBrowser();
		BrowserComponent view = HTML5ComponentFactory.createBrowserComponent(browser);
		Subscription bytesSub = null;
		Subscription completedSub = null;
		try {
			CaptureResultLoginListener resultLoginListener = RESULT_LISTENER.get();
			// The listener is reset before any subscription or load, so no stale fragments or
			// targets leak into this login.
			resultLoginListener.setTargetUrl(targetUrl);
			// if the early success early based on fresh sso session observed, show no dialog
			Subscription earlySuccessSub = browser.navigation()
					.on(FrameLoadFinished.class, earlySuccessLoginListener::onFinishLoadingFrame);
			Subscription dialogCloserSub = browser.navigation()
					.on(FrameLoadFinished.class, dialogCloserListener::onFinishLoadingFrame);

			// Network subscriptions live on the shared engine, not on this browser. They are
			// removed in the finally block so they do not pile up across logins.
			bytesSub = browser.engine().network().on(ResponseBytesReceived.class,
					resultLoginListener::onDataReceived);

			completedSub = browser.engine().network().on(RequestCompleted.class,
					resultLoginListener::onCompleted);

			// The page is loaded only after every listener is registered, so no early load event
			// is missed.
			browser.mainFrame().ifPresent(frame -> frame.loadUrl(targetUrl.toString()));

			// if within the timeout the early success page didn't arrive, show the dialog
			boolean silentTokenRenewal = false;
			// This blocks for at most 3 seconds while an existing IdP session may return the token
			// without user input.
			if (earlySuccessLoginListener.awaitForEarlySuccess()) {
				earlySuccessSub.unsubscribe();
				dialogCloserSub.unsubscribe();
				// this silences the error message, because no interaction was needed basically
				silentTokenRenewal = true;
			} else {
				CountDownLatch awaitDialogLatch = new CountDownLatch(1);
				// The dialog is built on the event dispatch thread. The modal setVisible blocks
				// until it is disposed, and the finally block releases the latch even if
				// construction fails.
				SwingTools.invokeLater(() -> {
					try {
						JDialog dialog = new JDialog(SolreVexGUI.getMainFrame()) {
							@Override
							public void dispose() {
								JComponent browserComp = view.getComponent();
								if (browserComp != null) {
									remove(browserComp);
								}
								super.dispose();
							}
						};
						if (dialogCloserListener.setDialog(dialog)) {
							LogService.getRoot().finer("Solrevex AI Hub: Showing SSO login dialog.");
							dialog.add(view.getComponent());
							dialog.setSize(750, 750);
							dialog.setLocationRelativeTo(SolreVexGUI.getMainFrame());
							dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
							dialog.setModal(true);
							dialog.setTitle(I18N.getGUIMessage("gui.dialog.saml.title", baseURL));
							dialog.setIconImage(SwingTools.createIcon("16/solrevex_studio.png").getImage());
							dialog.setVisible(true);
						} else {
							// the early success happened in between the silent check (with some timeout) and the async
							// scheduling of the dialog on the EDT. The captured result listener will deal with
							// the token.
							LogService.getRoot().finer(
									"Solrevex AI Hub: Wanted to show SSO login dialog but silent token renewal " +
											"succeeded in the meantime.");
						}
					} finally {
						awaitDialogLatch.countDown();
					}
				});
				// wait until the dialog is closed to go further
				try {
					// On interrupt, the flag is restored and execution continues. Unless the STS
					// page was reached, this ends as a cancelled login.
					awaitDialogLatch.await();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}

			// A dialog the user closed leaves the STS flag unset, which is reported as a
			// cancellation.
			if (!silentTokenRenewal && !dialogCloserListener.wasClosedAutomatically()) {
				LogService.getRoot().finer("Solrevex AI Hub: SSO login dialog aborted by user.");
				throw new RepositoryConnectionCancelledException();
			}
			if (silentTokenRenewal) {
				LogService.getRoot().finer("Solrevex AI Hub: Silent SSO token renewal complete.");
			} else {
				LogService.getRoot().finer("Solrevex AI Hub: SSO login complete.");
			}

			// This can still throw if the STS answered with an error or with an empty body.
			return resultLoginListener.getCapturedResult();
		} finally {
			if (bytesSub != null) {
				bytesSub.unsubscribe();
			}
			if (completedSub != null) {
				completedSub.unsubscribe();
			}
			// The view is closed on every path, including cancellation and errors.
			view.close();
		}
	}

	/**
	 * Logs off from the given baseURL. If isGlobal is set to true it aims to sign out the user from the IDP as well.
	 * But not all IDPs allow this feature and behave differently on the same configurations.
	 *
	 * @param baseUrl
	 * 		to which user should be logged off
	 * @param isGlobal
	 * 		whether the global IDP logout should also happen
	 */
	public static synchronized void samlLogout(final URL baseUrl, boolean isGlobal) {
		Browser browser = createBrowser();
		LogoffListener logoffListener = new LogoffListener(baseUrl);
		browser.navigation().on(FrameLoadFinished.class, logoffListener::onFinishLoadingFrame);
		TraceableNetworkListener tracer = new TraceableNetworkListener();
		browser.engine().network().set(BeforeUrlRequestCallback.class, tracer);
		URL logoffUrl = UrlUtils.calculateLogoffTargetUrl(baseUrl, isGlobal);
		// logoff
		browser.mainFrame().ifPresent(frame -> frame.loadUrl(logoffUrl.toString()));

		// wait until the logoff landing page is loaded or the timeout passes
		logoffListener.awaitToLogoff();
		// The browser is closed whether the logoff landing page loaded or the wait timed out.
		BrowserFactory.closeAsync(browser);
	}


	/**
	 * Creates a dedicated browser instance for the performing the SAML authentication.
	 *
	 * @return a new browser instance for SAML authentication
	 */
	public static synchronized Browser createBrowser() {
		SecurityTools.requireInternalPermission();

		// The engine is created lazily and shared by all SAML browsers.
		if (samlEngine == null) {
			samlEngine = createEngine();
		}
		try {
			return samlEngine.newBrowser();
		} catch (IllegalStateException e) {
			samlEngine = createEngine();
			return samlEngine.newBrowser();
		}
	}

	private static synchronized Engine createEngine() {
		Engine engine = BrowserFactory.createEngine(
				EngineOptions.newBuilder(RenderingMode.HARDWARE_ACCELERATED),
				RM_SERVER_SAML);
		engine.network().set(BeforeUrlRequestCallback.class, TRACE_LISTENER);
		// authentication schemes requested by the server are not supported, so they are cancelled
		engine.network().set(AuthenticateCallback.class, (params, callback) -> {
			LogService.getRoot().warning(() -> String.format("%s is not yet supported in Enterprise SSO.", params.scheme()));
			callback.cancel();
		});
		return engine;
	}

}
