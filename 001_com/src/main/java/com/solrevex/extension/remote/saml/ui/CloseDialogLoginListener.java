package com.solrevex.extension.remote.saml.ui;

import com.solrevex.gui.tools.SwingTools;
import com.solrevex.tools.LogService;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFinished;

import java.net.URL;

import javax.swing.JDialog;

/**
 * To wrap up the rendering and watch out for the successful load of the STS landing page.
 */
class CloseDialogLoginListener {

	private volatile JDialog dialog;
	private final URL targetUrl;
	private volatile boolean stsReached;
	private final Object lock = new Object();

	CloseDialogLoginListener(final URL baseUrl) {
		this.targetUrl = UrlUtils.calculateStsTargetUrl(baseUrl);
	}

	/**
	 * Listens to the load finished event and closes the associated dialog if it find the STS landing page loaded.
	 *
	 * @param event
	 * 		the frame load finished event
	 */
	public void onFinishLoadingFrame(final FrameLoadFinished event) {
		if (UrlUtils.safeCheckURLReached(event.url(), targetUrl)) {
			LogService.getRoot().finer("SolreVex AI Hub: Loading of Secure Token Service completed.");
			JDialog dialogToClose;
			// The dialog and the flag are handled under the same lock as setDialog. Either this
			// callback sees the dialog and closes it, or setDialog sees the flag and the dialog is
			// never shown.
			synchronized (lock) {
				stsReached = true;
				dialogToClose = dialog;
			}
			if (dialogToClose != null) {
				LogService.getRoot().finer("SolreVex AI Hub: Closing authentication dialog.");
				// Swing components are disposed on the event dispatch thread.
				SwingTools.invokeLater(dialogToClose::dispose);
			}
		}
	}

	/**
	 * Updates the dialog to be closed if the STS page gets loaded. This must be called after the dialog is initialized.
	 *
	 * @param dialog
	 * 		the dialog to close
	 * @return true iff the STS page hasn't been loaded yet and the dialog was set properly
	 */
	boolean setDialog(final JDialog dialog) {
		synchronized (lock) {
			this.dialog = dialog;
			// A false result means the STS page already loaded, so the caller must not show the
			// dialog.
			return !stsReached;
		}
	}

	/**
	 * Checks if the dialog was closed automatically.
	 *
	 * @return true iff the STS page gets loaded while the dialog was showing
	 */
	boolean wasClosedAutomatically() {
		// This is also true if the STS page loaded before any dialog was set.
		return stsReached;
	}
}
