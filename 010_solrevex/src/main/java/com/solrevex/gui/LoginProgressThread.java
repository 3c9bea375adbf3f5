/*
 * Performs the cloud login on a progress thread and turns each failure type into a dialog or into
 * silence. Cancelled credential input, a missing subscription and general cloud client errors show
 * nothing. Invalid credentials, an incompatible server API level and Nexus communication problems
 * each show a message.
 */
package com.solrevex.gui;

import com.solrevex.gui.tools.ProgressThread;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.tools.CloudClient;
import com.solrevex.tools.CloudClientException;
import com.solrevex.tools.CredentialsInputCancelledException;
import com.solrevex.tools.CredentialsInvalidException;
import com.solrevex.tools.NoActiveSubscriptionException;
import com.solrevex.tools.ServerAPILevelIncompatibleException;
import com.solrevex.tools.nexus.NexusCommunicationException;

import javax.swing.SwingUtilities;

class LoginProgressThread extends ProgressThread {

	final CloudAccoutDropDownButton button;

	LoginProgressThread(CloudAccoutDropDownButton button, String i18nKey) {
		super(i18nKey);
		this.button = button;
	}

	@Override
	public void run() {
		try {
			// Whatever happens here, the finally block queues LoginFinishedRunnable on the event
			// thread with invokeLater to re-enable the login item.
			CloudClient.INSTANCE.login();
		} catch (CredentialsInputCancelledException | NoActiveSubscriptionException e) {
			// nothing to show
		} catch (CredentialsInvalidException e1) {
			// The detailed message is used only when the exception carries non-blank text;
			// otherwise the generic login error is shown.
			if (e1.getMessage() != null && !e1.getMessage().trim().isEmpty()) {
				SwingTools.showVerySimpleErrorMessage("cloud_account.login_detail", e1.getMessage());
			} else {
				SwingTools.showVerySimpleErrorMessage("cloud_account.login");
			}
		} catch (ServerAPILevelIncompatibleException e1) {
			SwingTools.showMessageDialog("cloud_server_api_level_incompatible", e1.getMessage());
		} catch (CloudClientException e) {
			// comm problem, ignore
		} catch (NexusCommunicationException e) {
			SwingTools.showVerySimpleErrorMessage("nexus_comm_problem");
		} finally {
			// always enable action again
			SwingUtilities.invokeLater(new LoginFinishedRunnable(this));
		}
	}

}
