/*
 * Builds the cloud account menu: links that open web pages, the cloud monitor view, cloud
 * preferences and one item that switches between login and logout. An observer on the shared
 * CloudClient keeps the menu in step with the login state. It enables the three account actions
 * and swaps the login item's action whenever the state changes.
 */
package com.solrevex.gui;

import com.solrevex.gui.properties.SettingsDialog;
import com.solrevex.gui.tools.CloudGUIUtilities;
import com.solrevex.gui.tools.DockingTools;
import com.solrevex.gui.tools.ResourceAction;
import com.solrevex.gui.tools.ResourceMenu;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.tools.CloudClient;
import com.solrevex.tools.I18N;
import com.solrevex.tools.Observable;
import com.solrevex.tools.Observer;
import com.solrevex.tools.RMUrlHandler;

import java.awt.event.ActionEvent;
import java.net.URI;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * {@link ResourceMenu} for cloud related actions.
 */
public class CloudToolsMenu extends ResourceMenu {

	private static final long serialVersionUID = 1L;

	/**
	 * Resolved once when the class loads, so a URL typed into the dialog is the one that failed to
	 * open.
	 */
	private static final String WHATSTHIS_URL = I18N.getGUIMessage("gui.cloud_account.whatsthis.url");
	private static final String CREDITS_URL = I18N.getGUIMessage("gui.cloud_account.credits.url");

	public CloudToolsMenu() {
		super("cloud_account");

		// Any failure, including a malformed URI, shows an error naming the URL instead of
		// propagating.
		final Action purchaseAction = new ResourceAction("cloud_account.purchasecredits") {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					RMUrlHandler.browse(new URI(CREDITS_URL));
				} catch (Exception e1) {
					SwingTools.showVerySimpleErrorMessage("cloud_account.url_error", CREDITS_URL);
				}
			}

		};
		// Starts disabled, like the monitoring and preferences actions; only the connection
		// observer enables them. The "what's this" action stays enabled.
		purchaseAction.setEnabled(false);
		add(purchaseAction);

		final Action monitoringAction = new ResourceAction("cloud_account.showcloudmonitoring") {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				DockingTools.openDockable("cloud_process_monitor");
			}
		};
		monitoringAction.setEnabled(false);
		add(monitoringAction);


		final Action preferencesAction = new ResourceAction("cloud_account.configure_cloud_preferences") {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				SettingsDialog dialog = new SettingsDialog("cloud");
				dialog.setVisible(true);
			}

		};
		preferencesAction.setEnabled(false);
		add(preferencesAction);

		add(new ResourceAction("cloud_account.whatsthis") {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					RMUrlHandler.browse(new URI(WHATSTHIS_URL));
				} catch (Exception e1) {
					SwingTools.showVerySimpleErrorMessage("cloud_account.url_error", WHATSTHIS_URL);
				}
			}

		});

		addSeparator();

		Action loginAction = new ResourceAction("cloud_account.login") {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				CloudGUIUtilities.login();
			}
		};

		final Action logoutAction = new ResourceAction("cloud_account.logout") {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// Logout runs on a new thread, so the menu's event handler returns without waiting
				// for the client.
				new Thread(new Runnable() {

					@Override
					public void run() {
						CloudClient.INSTANCE.logout();
					}

				}).start();
			}
		};

		// One menu item holds either the login or the logout action; its action is replaced rather
		// than adding a second item.
		final JMenuItem logInOutItem = new JMenuItem(loginAction);
		add(logInOutItem);

		CloudClient.INSTANCE.addConnectionObserver(new Observer<Boolean>() {

			@Override
			public void update(Observable<Boolean> observable, final Boolean status) {
				// The observer may be called from any thread, so the enable and swap changes are
				// posted to the Swing event thread.
				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						purchaseAction.setEnabled(status);
						monitoringAction.setEnabled(status);
						preferencesAction.setEnabled(status);
						// A true status shows logout, false shows login; the three account actions
						// follow the same flag.
						if (status) {
							logInOutItem.setAction(logoutAction);
						} else {
							logInOutItem.setAction(loginAction);
						}
					}
				});
			}
		});
	}

}
