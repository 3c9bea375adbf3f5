/*
 * Logs the user in to the SolreVex Cloud from the GUI and turns each login failure into an error
 * dialog, a log entry or silence. login runs loginAndWait on a ProgressThread, while loginAndWait
 * blocks until CloudClient.INSTANCE.login() returns or throws. When the server demands acceptance
 * of the Cloud Terms of Service, the dialog is shown on the Swing event thread. If the user
 * confirms, the acceptance is stored and loginAndWait calls itself from its finally block to try
 * the login again.
 */
package com.solrevex.gui.tools;

import com.solrevex.gui.dialog.CloudEULADialog;
import com.solrevex.tools.BroadcastException;
import com.solrevex.tools.CloudClient;
import com.solrevex.tools.CloudClientException;
import com.solrevex.tools.CredentialsInputCancelledException;
import com.solrevex.tools.CredentialsInvalidException;
import com.solrevex.tools.EULAException;
import com.solrevex.tools.LogService;
import com.solrevex.tools.NoActiveSubscriptionException;
import com.solrevex.tools.ServerAPILevelIncompatibleException;
import com.solrevex.tools.TooManyRequestsException;
import com.solrevex.tools.UnverifiedAccountException;
import com.solrevex.tools.nexus.NexusCommunicationException;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

/**
 *
 * GUI code to support the SolreVex Cloud.
 *
 */
public class CloudGUIUtilities {

	/**
	 * Throwing here means no instance can exist, even one created through reflection.
	 */
	private CloudGUIUtilities() {
		throw new AssertionError("Utility class must not be instantiated!");
	}

	/**
	 * Returns at once; the login, its error dialogs and any retry all run on the new thread.
	 */
	public static void login() {
		ProgressThread thread = new ProgressThread("cloud_monitor.login") {

			@Override
			public void run() {
				loginAndWait();
			}
		};
		thread.setIndeterminate(true);
		thread.start();
	}

	public static void loginAndWait() {
		// Set only after an acceptance has been stored; the finally block reads it, so the retry
		// still happens although the EULA branch returns.
		final AtomicBoolean loginAgain = new AtomicBoolean(false);
		try {
			CloudClient.INSTANCE.login();
		} catch (CredentialsInvalidException | UnverifiedAccountException | TooManyRequestsException e1) {
			// A server message that is not blank is shown with the detail key; a null or
			// whitespace-only message falls back to the generic login error.
			if (e1.getMessage() != null && !e1.getMessage().trim().isEmpty()) {
				SwingTools.showVerySimpleErrorMessage("cloud_account.login_detail", e1.getMessage());
			} else {
				SwingTools.showVerySimpleErrorMessage("cloud_account.login");
			}
			return;
		} catch (ServerAPILevelIncompatibleException e) {
			SwingTools.showMessageDialog("cloud_server_api_level_incompatible", e.getMessage());
			return;
		} catch (EULAException e) {
			// user has not yet accepted the Cloud EULA
			final AtomicBoolean confirmed = new AtomicBoolean(false);
			try {
				// invokeAndWait blocks until the runnable has returned, so confirmed is settled
				// before it is read below, and the dialog is built on the event thread as Swing
				// requires.
				SwingUtilities.invokeAndWait(new Runnable() {

					@Override
					public void run() {
						CloudEULADialog eulaDialog = new CloudEULADialog();
						eulaDialog.setVisible(true);
						if (eulaDialog.wasConfirmed()) {
							confirmed.set(true);
						}
					}
				});
			} catch (InvocationTargetException | InterruptedException e1) {
				// should not happen
				LogService.getRoot().log(Level.SEVERE, "Failed to display SolreVex Cloud Terms of Service.", e1);
			}
			// If the dialog could not be shown, confirmed stays false, so nothing is stored and no
			// retry follows.
			if (confirmed.get()) {
				// accept EULA on Nexus, but not if user wanted to deny!
				try {
					CloudClient.INSTANCE.storeUserAcceptedCloudEULA();
				} catch (NexusCommunicationException e1) {
					LogService.getRoot().log(Level.WARNING, "Failed to store acceptance of SolreVex Cloud Terms of Service.", e1);
					SwingTools.showVerySimpleErrorMessage("nexus_comm_problem");
					// Returning before loginAgain is set ends the attempt without a new login.
					return;
				}
				// try again after run block to retry login
				loginAgain.set(true);
			}
			return;
		} catch (CredentialsInputCancelledException | BroadcastException | NoActiveSubscriptionException e) {
			// cancelled by the user, or already shown to the user
		} catch (CloudClientException e) {
			// comm problem
			LogService.getRoot().log(Level.WARNING, "Failed to log in to SolreVex Cloud.", e);
			SwingTools.showVerySimpleErrorMessage("cloud_account.login");
		} catch (NexusCommunicationException e) {
			SwingTools.showVerySimpleErrorMessage("nexus_comm_problem");
			return;
		} finally {
			if (loginAgain.get()) {
				// Each repeated EULA demand adds one level of recursion; it stops once a login
				// ends any other way.
				loginAndWait();
			}
		}
	}
}
