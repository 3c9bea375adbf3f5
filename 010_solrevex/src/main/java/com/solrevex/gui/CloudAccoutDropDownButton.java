/*
 * Shows the cloud account state as a fixed-size drop-down button whose icon, text and tooltip
 * follow the login status, credits, storage quota and scheduled maintenance. The constructor reads
 * the current state from CloudClient, builds the menu items once in setupGUI, and then registers
 * three observers. Connection and user-info changes flow through updateUserInfo and updateIcon,
 * while maintenance changes only refresh the icon. The loggedIn field is the shared state that the
 * observers, updateUserInfo and getPopupMenu all read. getPopupMenu assembles a fresh menu from
 * the prebuilt items on every call. Login runs in LoginProgressThread, which re-enables the login
 * item through LoginFinishedRunnable.
 */
package com.solrevex.gui;

import com.solrevex.gui.actions.LogoutAction;
import com.solrevex.gui.properties.SettingsDialog;
import com.solrevex.gui.tools.DockingTools;
import com.solrevex.gui.tools.ProgressThread;
import com.solrevex.gui.tools.ResourceAction;
import com.solrevex.gui.tools.ScrollableJPopupMenu;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.gui.tools.components.DropDownButton;
import com.solrevex.maintenance.MaintenanceInterval;
import com.solrevex.maintenance.MaintenanceService;
import com.solrevex.repository.entity.UserInfo;
import com.solrevex.tools.CloudClient;
import com.solrevex.tools.I18N;
import com.solrevex.tools.Observable;
import com.solrevex.tools.RMUrlHandler;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.math.RoundingMode;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

/**
 *
 * This drop-down button represents the cloud dashboard functionality.
 *
 */
public class CloudAccoutDropDownButton extends DropDownButton {

	private static final long serialVersionUID = 6882542828677143593L;

	/**
	 * Used as minimum, preferred and maximum width alike, together with FIXED_HEIGHT, so layouts
	 * keep the button at exactly 100 by 36 pixels.
	 */
	private static final int FIXED_WIDTH = 100;

	/**
	 * Pixel width passed to createDynamicQuotaBar for the quota bar image in the popup.
	 */
	private static final int QUOTA_BAR_WIDTH = 230;
	private static final int FIXED_HEIGHT = 36;
	/**
	 * These separators are static, so every button instance and every popup build reuses the same
	 * two objects; the static block below colours the maintenance one light gray.
	 */
	private static final JSeparator MENU_SEPARATOR_MAINTENANCE = new JSeparator();
	private static final JSeparator MENU_SEPARATOR_LOGIN = new JPopupMenu.Separator();
	static {
		MENU_SEPARATOR_MAINTENANCE.setForeground(Color.LIGHT_GRAY);
	}
	/**
	 * Last known connection state. It is set in the constructor and by the connection observer,
	 * and read whenever the icon, text, tooltip and popup are built.
	 */
	private boolean loggedIn = false;

	private JMenuItem maintenanceItem;
	private JMenuItem purchaseCreditsItem;
	private JMenuItem showMonitoringItem;
	private JMenuItem configureCloudSettingsItem;
	private JMenuItem loginLogoutItem;
	private JMenuItem whatsThisItem;
	/**
	 * Package-private so LoginFinishedRunnable can re-enable it after a login attempt.
	 */
	JMenuItem loginAction;
	private JMenuItem logoutAction;

	/**
	 * Shared by every formatByte call. The constructor sets FLOOR rounding, so sizes are truncated
	 * and never rounded up; formatByte resets the fraction digits on each call.
	 */
	private NumberFormat formatter;

	/**
	 * The URL to the cloud "What's this?" site.
	 */
	private static final String WHATSTHIS_URL = "http://redirects.vendor.example/app/cloud/whatsthis";

	/**
	 * The i18n messages
	 */
	private static final String CREDITS_URL = I18N.getGUIMessage("gui.cloud_account.credits.url");

	private static final String CREDIT = I18N.getGUIMessage("gui.cloud_account.credit.label");

	private static final String CREDITS = I18N.getGUIMessage("gui.cloud_account.credits.label");

	private static final String PURCHASE_CREDITS = I18N.getGUIMessage("gui.action.cloud_account.purchasecredits.label");

	private static final String SHOW_CLOUD_MONITORING = I18N.getGUIMessage("gui.action.cloud_account.showcloudmonitoring.label");

	private static final String CONFIGURE_CLOUD_SETTINGS = I18N.getGUIMessage("gui.action.cloud_account.configure_cloud_preferences.label");

	private static final String LOGIN = I18N.getGUIMessage("gui.action.cloud_account.login.label");

	private static final String LOGOUT = I18N.getGUIMessage("gui.action.cloud_account.logout.label");

	private static final String CREDITS_NOT_AVAILABLE = I18N.getGUIMessage("gui.cloud_account.no_credits_available.label");

	private static final String DISCONNECTED = I18N.getGUIMessage("gui.cloud_account.disconnected.label");

	private static final String MAINTENANCE_TIME_UNKNOWN = I18N.getGUIMessage("gui.cloud.maintenance.time_unknown.label");

	/**
	 * The icons
	 */
	private static final ImageIcon PURCHASE_CREDITS_ICON = SwingTools.createIcon("16/" + I18N.getGUIMessage("gui.action.cloud_account.purchasecredits.icon"));

	private static final ImageIcon SHOW_CLOUD_MONITORING_ICON = SwingTools.createIcon("16/" + I18N.getGUIMessage("gui.action.cloud_account.showcloudmonitoring.icon"));

	private static final ImageIcon CONFIGURE_CLOUD_SETTINGS_ICON = SwingTools.createIcon("16/" + I18N.getGUIMessage("gui.action.cloud_account.configure_cloud_preferences.icon"));

	private static final ImageIcon MAINTENANCE_ICON = SwingTools.createIcon("16/" + I18N.getGUIMessage("gui.action.cloud.maintenance.icon"));

	private static final ImageIcon LOGIN_ICON = SwingTools.createIcon("16/" + I18N.getGUIMessage("gui.action.cloud_account.login.icon"));

	private static final ImageIcon LOGOUT_ICON = SwingTools.createIcon("16/" + I18N.getGUIMessage("gui.action.cloud_account.logout.icon"));

	private static final ImageIcon QUOTA_WARNING_ICON = SwingTools.createIcon("16/" + I18N.getGUIMessage("gui.cloud_account.warning.icon"));

	private static final ImageIcon CLOUD_OK_ICON = SwingTools.createIcon("32/" + I18N.getGUIMessage("gui.cloud_account.cloud_ok.icon"));

	private static final ImageIcon CLOUD_WARNING_ICON = SwingTools.createIcon("32/" + I18N.getGUIMessage("gui.cloud_account.cloud_warning.icon"));

	private static final ImageIcon DISCONNECTED_ICON = SwingTools.createIcon("32/" + I18N.getGUIMessage("gui.cloud_account.disconnected.icon"));

	private PrivateConnectionObserver connectionObserver = new PrivateConnectionObserver();

	private PrivateUserInfoObserver userInfoObserver = new PrivateUserInfoObserver();

	private PrivateMaintenanceObserver maintenanceObserver = new PrivateMaintenanceObserver();

	/**
	 * The text is set to the disconnected label only when no user info exists yet; credits text is
	 * written only by updateUserInfo, which runs when an observer fires. The observers are
	 * registered last, after setupGUI has created the menu items they switch between.
	 */
	public CloudAccoutDropDownButton() {
		super(null);
		this.setUsePopupActionOnMainButton();
		formatter = NumberFormat.getNumberInstance();
		formatter.setRoundingMode(RoundingMode.FLOOR);
		this.setMinimumSize(new Dimension(FIXED_WIDTH, FIXED_HEIGHT));
		this.setPreferredSize(new Dimension(FIXED_WIDTH, FIXED_HEIGHT));
		this.setMaximumSize(new Dimension(FIXED_WIDTH, FIXED_HEIGHT));
		loggedIn = CloudClient.INSTANCE.isLoggedIn();
		if (CloudClient.INSTANCE.getUserInfo() == null) {
			this.setText(DISCONNECTED);
		}
		updateIcon(loggedIn);
		setupGUI();

		CloudClient.INSTANCE.addConnectionObserver(connectionObserver);
		CloudClient.INSTANCE.addUserInfoObserver(userInfoObserver);
		MaintenanceService.INSTANCE.addMaintenanceObserver(maintenanceObserver);
	}

	/**
	 * Creates each menu item and its listener once; getPopupMenu adds these same instances to
	 * every menu it builds.
	 */
	private void setupGUI() {
		maintenanceItem = new JMenuItem(I18N.getGUIMessage("gui.action.cloud.maintenance.label"), MAINTENANCE_ICON);
		maintenanceItem.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				showMaintenanceDialog();
			}
		});

		whatsThisItem = new JMenuItem(new ResourceAction("cloud_account.whatsthis") {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// Any exception from building the URI or opening the browser ends in the same URL
				// error message, which names the address.
				try {
					RMUrlHandler.browse(new URI(WHATSTHIS_URL));
				} catch (Exception e1) {
					SwingTools.showVerySimpleErrorMessage("cloud_account.url_error", WHATSTHIS_URL);
				}
			}
		});

		purchaseCreditsItem = new JMenuItem("<html><div style='font-size:10px;'>" + PURCHASE_CREDITS + "</div></html>", PURCHASE_CREDITS_ICON);
		purchaseCreditsItem.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Only I/O and URI syntax failures are caught here, unlike the what's-this item,
				// which catches every exception.
				try {
					RMUrlHandler.browse(new URI(CREDITS_URL));
				} catch (IOException | URISyntaxException e1) {
					SwingTools.showVerySimpleErrorMessage("cloud_account.url_error", CREDITS_URL);
				}
			}
		});

		showMonitoringItem = new JMenuItem("<html><div style='font-size:10px;'>" + SHOW_CLOUD_MONITORING + "</div></html>", SHOW_CLOUD_MONITORING_ICON);
		showMonitoringItem.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				DockingTools.openDockable("cloud_process_monitor");
			}

		});

		configureCloudSettingsItem = new JMenuItem("<html><div style='font-size:10px;'>" + CONFIGURE_CLOUD_SETTINGS + "</div></html>", CONFIGURE_CLOUD_SETTINGS_ICON);
		configureCloudSettingsItem.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				SettingsDialog dialog = new SettingsDialog("cloud");
				dialog.setVisible(true);
			}
		});

		loginAction = new JMenuItem("<html><div style='font-size:10px;'>" + LOGIN + "</div></html>", LOGIN_ICON);
		loginAction.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// disable login item after clicking to prevent running twice
				loginAction.setEnabled(false);

				// The thread cannot be cancelled and shows indeterminate progress; it re-enables
				// this item when it ends, whatever the outcome.
				ProgressThread loginProgressThread = new LoginProgressThread(CloudAccoutDropDownButton.this, "cloud.login");
				loginProgressThread.setCancelable(false);
				loginProgressThread.setIndeterminate(true);
				loginProgressThread.start();
			}
		});
		logoutAction = new JMenuItem("<html><div style='font-size:10px;'>" + LOGOUT + "</div></html>", LOGOUT_ICON);
		logoutAction.addActionListener(new LogoutAction(true, LOGOUT));
	}

	@Override
	protected JPopupMenu getPopupMenu() {
		JPopupMenu menu = new ScrollableJPopupMenu(400);
		UserInfo userInfo = CloudClient.INSTANCE.getUserInfo();
		if (loggedIn && userInfo != null) {
			long quota = userInfo.getQuota();
			// Only the first repository's size counts as used space.
			long repoSize = userInfo.getRepositories()[0].getSize();

			// Make sure used space is never more than quota
			if (repoSize > quota) {
				repoSize = quota;
			}
			// The percentage is taken from UserInfo directly, not computed from the clamped size
			// above.
			int percentage = userInfo.getQuotaPercentage();
			JMenuItem quotaItem = new JMenuItem();
			StringBuilder sb = new StringBuilder();
			sb.append("<html><div style='font-size:10px;'>");
			sb.append(I18N.getMessage(I18N.getGUIBundle(), "gui.cloud_account.in_use.label", formatByte(repoSize, false), formatByte(quota, false), percentage));
			sb.append("</div>");
			sb.append(createDynamicQuotaBar(userInfo, QUOTA_BAR_WIDTH));
			sb.append("</html>");
			quotaItem.setText(sb.toString());
			quotaItem.setToolTipText(I18N.getMessage(I18N.getGUIBundle(), "gui.cloud_account.storage.label", formatByte(repoSize, false), formatByte(quota, false), percentage));
			// The warning icon appears only when the percentage is strictly above the threshold; a
			// percentage equal to it or lower shows no icon.
			quotaItem.setIcon(percentage <= UserInfo.QUOTA_WARNING_PERCENTAGE ? null : QUOTA_WARNING_ICON);
			menu.add(quotaItem);
		}
		menu.add(purchaseCreditsItem);
		menu.add(showMonitoringItem);
		menu.add(configureCloudSettingsItem);
		menu.add(MENU_SEPARATOR_LOGIN, "Before");
		// The chosen item is also stored in loginLogoutItem, which the connection observer sets as
		// well.
		if (loggedIn) {
			loginLogoutItem = logoutAction;
		} else {
			loginLogoutItem = loginAction;
		}
		menu.add(loginLogoutItem);
		if (!loggedIn) {
			menu.add(whatsThisItem);
		}
		if (loggedIn && MaintenanceService.INSTANCE.isMaintenanceScheduled()) {
			menu.add(MENU_SEPARATOR_MAINTENANCE, "Before");
			MaintenanceInterval maintenanceInterval = MaintenanceService.INSTANCE.getNextMaintenanceInterval();
			long startTime = maintenanceInterval.getStartTime();
			// A start time of zero or less counts as unknown and shows the time-unknown label; a
			// known start that is already in the past selects the running label instead.
			Date startDate = startTime <= 0 ? null : new Date(startTime);
			if (startDate != null) {
				if (startTime < System.currentTimeMillis()) {
					maintenanceItem.setText(I18N.getGUIMessage("gui.action.cloud.maintenance_running.label", formatDate(startDate)));
				} else {
					maintenanceItem.setText(I18N.getGUIMessage("gui.action.cloud.maintenance.label", formatDate(startDate)));
				}
			} else {
				maintenanceItem.setText(I18N.getGUIMessage("gui.action.cloud.maintenance.label", MAINTENANCE_TIME_UNKNOWN));
			}
			menu.add(maintenanceItem);
		}
		return menu;
	}

	/**
	 * Acts only when the reported state differs from loggedIn. A switch to logged out resets the
	 * button text to the disconnected label. The field is stored before updateUserInfo runs,
	 * because that method reads loggedIn to choose between the credits text and the disconnected
	 * tooltip. updateUserInfo then runs on every notification, whether the state changed or not.
	 */
	private class PrivateConnectionObserver implements com.solrevex.tools.Observer<Boolean> {

		@Override
		public void update(Observable<Boolean> observable, Boolean isLoggedIn) {
			if (CloudAccoutDropDownButton.this.loggedIn != isLoggedIn) {
				if (!isLoggedIn) {
					CloudAccoutDropDownButton.this.setText(DISCONNECTED);
					loginLogoutItem = loginAction;
				} else {
					loginLogoutItem = logoutAction;
				}
				updateIcon(isLoggedIn);
				CloudAccoutDropDownButton.this.loggedIn = isLoggedIn;
			}
			updateUserInfo();
		}
	}

	/**
	 * Any user info change refreshes text, tooltip and icon. The passed value is ignored, and the
	 * current info is read again from CloudClient.
	 */
	private class PrivateUserInfoObserver implements com.solrevex.tools.Observer<UserInfo> {

		@Override
		public void update(Observable<UserInfo> observable, UserInfo updatedUserInfo) {
			updateUserInfo();
		}
	}

	/**
	 * Maintenance changes affect only the icon, since updateIcon checks whether maintenance is
	 * scheduled.
	 */
	private class PrivateMaintenanceObserver implements com.solrevex.tools.Observer<List<MaintenanceInterval>> {

		@Override
		public void update(Observable<List<MaintenanceInterval>> observable, List<MaintenanceInterval> maintenanceIntervals) {
			updateIcon(CloudAccoutDropDownButton.this.loggedIn);
		}
	}

	/**
	 * Updates the credits text and the storage tooltip of the main button.
	 */
	private void updateUserInfo() {
		// When logged out only the tooltip changes; the button text keeps what was last set, such
		// as the disconnected label from the connection observer.
		if (loggedIn) {
			UserInfo userInfo = CloudClient.INSTANCE.getUserInfo();
			if (userInfo != null) {
				int credits = userInfo.getCurrentCredits();
				StringBuilder sb = new StringBuilder();
				// Exactly one credit uses the singular label; zero, negative and larger counts use
				// the plural.
				if (credits == 1) {
					sb.append("<html><div style='text-align:center;font-weight:bold;'>" + credits + "</div><div style='text-align:center;font-weight:bold;'>" + CREDIT + "</div>");
				} else {
					sb.append("<html><div style='text-align:center;font-weight:bold;'>" + credits + "</div><div style='text-align:center;font-weight:bold;'>" + CREDITS + "</div>");
				}
				sb.append("</html>");
				this.setText(sb.toString());
				long quota = userInfo.getQuota();
				long repoSize = userInfo.getRepositories()[0].getSize();
				// Make sure used space is never more than quota
				if (repoSize > quota) {
					repoSize = quota;
				}
				int percentage = userInfo.getQuotaPercentage();
				setToolTipText(I18N.getMessage(I18N.getGUIBundle(), "gui.cloud_account.storage.label", formatByte(repoSize, false), formatByte(quota, false), percentage));
			} else {
				// Logged in but without user info shows the not-available text and tooltip.
				this.setText(CREDITS_NOT_AVAILABLE);
				setToolTipText(I18N.getMessage(I18N.getGUIBundle(), "gui.cloud_account.storage_unavailable.label"));
			}
		} else {
			setToolTipText(I18N.getMessage(I18N.getGUIBundle(), "gui.cloud_account.storage_disconnected.label"));
		}
		updateIcon(loggedIn);
	}

	/**
	 * Picks the unit by integer division of the byte count. It then formats with FLOOR rounding
	 * and at most one fraction digit, or none in short mode. Sizes of 1024 GiB or more use TB,
	 * 1024 MiB or more use GB, and anything smaller uses MB. Example: 1,700,000,000 bytes divided
	 * by 1,073,741,824 is 1, below 1024; divided by 1,048,576 it is 1621, at least 1024, so the GB
	 * branch gives 1.583…, which is floored to 1.5 GB.
	 */
	private String formatByte(long sizeInByte, boolean shortDescription) {
		formatter.setMaximumFractionDigits(shortDescription ? 0 : 1);
		double sizeInByteAsDouble = sizeInByte;
		// The int product 1,073,741,824 still fits in an int, and the division itself is done in
		// long on the byte count.
		if (sizeInByte / (1024 * 1024 * 1024) >= 1024) {
			return formatter.format(sizeInByteAsDouble / 1024 / 1024 / 1024 / 1024) + (shortDescription ? "T" : " TB");
		} else if (sizeInByte / (1024 * 1024) >= 1024) {
			return formatter.format(sizeInByteAsDouble / 1024 / 1024 / 1024) + (shortDescription ? "G" : " " + "GB");
		} else {
			return formatter.format(sizeInByteAsDouble / 1024 / 1024) + (shortDescription ? "M" : " " + "MB");
		}
	}

	/**
	 * Uses the parameter rather than the field, so the connection observer can pass the new state
	 * before storing it. Logged out shows the disconnected icon. Logged in shows the warning icon
	 * when the quota percentage is above the threshold or maintenance is scheduled, and the OK
	 * icon otherwise. With no user info the OK icon is shown without checking maintenance.
	 */
	private void updateIcon(boolean loggedIn) {
		// not connected
		if (!loggedIn) {
			this.setIcon(DISCONNECTED_ICON);
		} else {
			// connected
			UserInfo userInfo = CloudClient.INSTANCE.getUserInfo();
			if (userInfo == null) {
				this.setIcon(CLOUD_OK_ICON);
			} else {
				// warning color if quota high
				int percent = userInfo.getQuotaPercentage();
				if (percent > UserInfo.QUOTA_WARNING_PERCENTAGE) {
					this.setIcon(CLOUD_WARNING_ICON);
				} else {
					if (MaintenanceService.INSTANCE.isMaintenanceScheduled()) {
						this.setIcon(CLOUD_WARNING_ICON);
					} else {
						this.setIcon(CLOUD_OK_ICON);
					}
				}
			}
		}
	}

	/**
	 * Shows dialog with details about upcoming maintenance.
	 */
	private void showMaintenanceDialog() {
		// Does nothing when there is no next interval. Start and end times of zero or less show as
		// the time-unknown label, and a non-null description selects the dialog variant that
		// includes it.
		MaintenanceInterval maintenanceInterval = MaintenanceService.INSTANCE.getNextMaintenanceInterval();
		if (maintenanceInterval != null) {
			long startTime = maintenanceInterval.getStartTime();
			long endTime = maintenanceInterval.getEndTime();
			String description = maintenanceInterval.getDescription();
			Date startDate = startTime <= 0 ? null : new Date(startTime);
			Date endDate = endTime <= 0 ? null : new Date(endTime);
			String startTimeStr = startDate != null ? formatDate(startDate) : MAINTENANCE_TIME_UNKNOWN;
			String endTimeStr = endDate != null ? formatDate(endDate) : MAINTENANCE_TIME_UNKNOWN;
			if (description != null) {
				SwingTools.showMessageDialog("maintenance_description", startTimeStr, endTimeStr, description);
			} else {
				SwingTools.showMessageDialog("maintenance", startTimeStr, endTimeStr);
			}
		}
	}

	/**
	 * Creates the quota bar that can be used in an html-formatted JLabel.
	 *
	 * @param userInfo
	 *            the user information from the cloud
	 * @param width
	 *            width of the information bar
	 * @return the HTML code as string
	 */
	private static String createDynamicQuotaBar(UserInfo userInfo, int width) {
		// Returns empty HTML when there is no user info or the percentage is negative, so the
		// popup shows only the text line.
		if (userInfo == null) {
			return "";
		}
		int percent = userInfo.getQuotaPercentage();
		if (percent < 0) {
			return "";
		}
		String progressIcon = "<img src=\"dynicon://quota/" + width + "/16/" + percent + "\"/>";
		return "<p style=\"padding-left:0px;padding-bottom:5px;padding-top:4px\">" + progressIcon + "</p>";
	}

	/**
	 * Formats with the calling thread's own DateFormat instance.
	 */
	private String formatDate(Date date) {
		return DATE_FORMAT.get().format(date);
	}

	/**
	 * DateFormat instances are not thread-safe, so each thread gets its own medium date-and-time
	 * format for the default locale.
	 */
	private static final ThreadLocal<DateFormat> DATE_FORMAT = new ThreadLocal<DateFormat>() {

		@Override
		protected DateFormat initialValue() {
			return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
		}
	};
}
