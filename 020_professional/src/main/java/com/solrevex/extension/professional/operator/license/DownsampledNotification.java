/*
 * Builds a warning banner saying that data was cut down to a row limit, with links to upgrade the
 * license or read the documentation, and shows it as a fading popup over the main frame. The
 * constructor lays out the banner panel once for each instance. show() reuses the popup that is
 * still showing by restarting its timer, and only creates a new one when that fails. The popup
 * reference is static and shared by every instance, and killCurrentNotification() disposes it on
 * the Swing event thread.
 */
package com.solrevex.extension.professional.operator.license;

import com.solrevex.gui.SolreVexGUI;
import com.solrevex.gui.look.Colors;
import com.solrevex.gui.tools.NotificationPopup;
import com.solrevex.gui.tools.ProgressThread;
import com.solrevex.gui.tools.ResourceAction;
import com.solrevex.gui.tools.ResourceLabel;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.gui.tools.components.LinkRemoteButton;
import com.solrevex.tools.I18N;
import com.solrevex.tools.RMUrlHandler;
import com.solrevex.tools.usagestats.ActionStatisticsCollector;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Wrapper class to take care of the overall notification display for the downsampling problem.
 *
 */
public class DownsampledNotification {

	private static final String DOCUMENTATION_LINK = I18N.getGUILabel("downsampled_notification.learn_more.url");
	private static final String LICENSE_LINK = I18N.getGUILabel("downsampled_notification.upgrade.url");

	/**
	 * Derived from a fresh JLabel's default font, so the bold labels keep the current
	 * look-and-feel font family and size.
	 */
	private static final Font BOLD_LABEL_FONT = new JLabel().getFont().deriveFont(Font.BOLD);

	private static final ResourceAction DOCUMENTATION_ACTION = new ResourceAction(
			"too_much_data.process_banner.learn_more_limits") {

		private static final long serialVersionUID = 1L;

		@Override
		public void loggedActionPerformed(ActionEvent e) {
			// The browser is opened on a ProgressThread, so the click handler returns without
			// waiting for the browser to launch.
			new ProgressThread("opening_documentation_page") {

				@Override
				public void run() {
					RMUrlHandler.openInBrowser(DOCUMENTATION_LINK);
				}
			}.start();
		}
	};

	private static final ResourceAction UPGRADE_ACTION = new ResourceAction(
			"too_much_data.process_banner.upgrade_license") {

		private static final long serialVersionUID = 1L;

		@Override
		public void loggedActionPerformed(ActionEvent e) {
			new ProgressThread("opening_license_page") {

				@Override
				public void run() {
					RMUrlHandler.openInBrowser(LICENSE_LINK);
				}
			}.start();
		}
	};

	/**
	 * Static, so a banner shown by one instance can be restarted or killed through any other
	 * instance or through the static method.
	 */
	private static NotificationPopup notificationPopup = null;
	private final JPanel notificationPanel;

	static {
		DOCUMENTATION_ACTION.putValue("isLinkBold", Boolean.TRUE);
		UPGRADE_ACTION.putValue("isLinkBold", Boolean.TRUE);
	}

	DownsampledNotification(int rowLimit) {
		GridBagConstraints gbc = new GridBagConstraints();

		notificationPanel = new JPanel(new GridBagLayout());
		notificationPanel.setBackground(Colors.WARNING_COLOR);
		{
			// icon only, spanning both rows
			gbc.gridx = 0;
			gbc.weightx = 0;
			gbc.weighty = 1;
			gbc.insets = new Insets(0, 5, 0, 5);
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.anchor = GridBagConstraints.WEST;
			// Spanning two rows keeps the icon in column 0 beside both the headline row and the
			// link row.
			gbc.gridheight = 2;
			ResourceLabel iconLabel = new ResourceLabel("too_much_data.process_banner");
			iconLabel.setText(null);
			notificationPanel.add(iconLabel, gbc);
		}
		{
			gbc.insets = new Insets(5, 5, 0, 5);
			gbc.gridx++;
			// A width of four covers columns 1 to 4 of the row below: upgrade link, second label,
			// filler and documentation link.
			gbc.gridwidth = 4;
			gbc.gridheight = 1;
			ResourceLabel firstLabel = new ResourceLabel("too_much_data.process_banner", rowLimit);
			firstLabel.setIcon(null);
			firstLabel.setFont(DownsampledNotification.BOLD_LABEL_FONT);
			notificationPanel.add(firstLabel, gbc);
		}
		{
			LinkRemoteButton upgradeButton = new LinkRemoteButton(DownsampledNotification.UPGRADE_ACTION);
			gbc.insets = new Insets(0, 0, 5, 0);
			gbc.gridx = 1;
			gbc.gridy = 1;
			gbc.gridwidth = 1;
			notificationPanel.add(upgradeButton, gbc);

			ResourceLabel secondLabel = new ResourceLabel("too_much_data.display_leverage");
			secondLabel.setFont(BOLD_LABEL_FONT);
			gbc.gridx++;
			gbc.insets = new Insets(0, 0, 5, 0);
			notificationPanel.add(secondLabel, gbc);
		}
		{
			// This empty label takes all extra width (weightx 1), which pushes the documentation
			// link to the right edge.
			gbc.gridx++;
			gbc.weightx = 1;
			gbc.fill = GridBagConstraints.NONE;
			notificationPanel.add(new JLabel(), gbc);
		}
		{
			LinkRemoteButton moreButton = new LinkRemoteButton(DownsampledNotification.DOCUMENTATION_ACTION);
			gbc.gridx++;
			gbc.weightx = 0;
			gbc.anchor = GridBagConstraints.EAST;
			notificationPanel.add(moreButton, gbc);
		}
	}

	/**
	 * Shows the corresponding banner notification
	 */
	void show() {
		if (notificationPopup == null || !notificationPopup.restartTimer()) {
			killCurrentNotification();
			notificationPopup = NotificationPopup.showFadingPopup(notificationPanel, SolreVexGUI.getMainFrame(),
					NotificationPopup.PopupLocation.UPPER_CENTER, 10000, 0, 140,
					BorderFactory.createLineBorder(Colors.PANEL_BORDER, 1, false), null);
			ActionStatisticsCollector.INSTANCE.log("row-limit", "dialog", "process_banner");
		}
	}

	/**
	 * Hides the current notification (if currently displayed)
	 */
	static void killCurrentNotification() {
		// Runs later on the event thread, so the null check sits inside the lambda, where it sees
		// the field's value at the time of disposal.
		SwingTools.invokeLater(() -> {
			if (notificationPopup != null) {
				notificationPopup.dispose();
				notificationPopup = null;
			}
		});
	}

}
