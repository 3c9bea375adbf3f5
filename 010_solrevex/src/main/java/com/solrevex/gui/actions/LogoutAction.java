/*
 * Logs out of the cloud on a progress thread that cannot be cancelled. It unloads the cloud
 * repositories, logs out of monitoring and of the cloud client, and removes the stored cloud
 * credentials from the Wallet. Finally it registers a new repository named "Cloud Repository".
 */
package com.solrevex.gui.actions;

import com.solrevex.gui.monitoring.controller.MonitoringController;
import com.solrevex.gui.security.Wallet;
import com.solrevex.gui.tools.ProgressThread;
import com.solrevex.gui.tools.ResourceAction;
import com.solrevex.repository.CloudRepository;
import com.solrevex.repository.RepositoryManager;
import com.solrevex.tools.CloudClient;
import com.solrevex.tools.CloudUtilities;

import java.awt.event.ActionEvent;

/**
 * This is the action to log out of the SolreVex Cloud.
 */
public class LogoutAction extends ResourceAction {

	private static final long serialVersionUID = 1L;

	public LogoutAction(String i18nKey) {
		super(i18nKey);
		setCondition(2, 0);
	}

	public LogoutAction(boolean smallIcon, String i18nKey, Object... i18nArgs) {
		super(smallIcon, i18nKey, i18nArgs);
		setCondition(2, 0);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		ProgressThread logoutProgressThread = new ProgressThread("cloud.logout") {
			@Override
			public void run() {
				getProgressListener().setTotal(100);
				getProgressListener().setCompleted(10);
				CloudRepository.unloadCloudRepositories();

				getProgressListener().setCompleted(40);
				MonitoringController.INSTANCE.logout();

				getProgressListener().setCompleted(80);
				CloudClient.INSTANCE.logout();
				// The Wallet entry is keyed by the account label together with the cloud
				// credentials URL.
				Wallet.getInstance().removeEntry("SolreVex.com account", CloudUtilities.CLOUD_CREDENTIALS_URL);

				getProgressListener().setCompleted(90);
				// Added after the unload above, so a cloud repository entry is registered again
				// once logout finishes.
				RepositoryManager.getInstance(null).addRepository(new CloudRepository("Cloud Repository"));
				getProgressListener().complete();
			}
		};

		logoutProgressThread.setCancelable(false);
		logoutProgressThread.start();
	}
}
