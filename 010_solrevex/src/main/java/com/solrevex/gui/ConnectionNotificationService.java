package com.solrevex.gui;

import com.solrevex.gui.tools.NotificationPopup;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.tools.CloudClient;
import com.solrevex.tools.I18N;
import com.solrevex.tools.Observable;
import com.solrevex.tools.Observer;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Notification service for connections to the cloud.
 */
public enum ConnectionNotificationService {
	/**
	 * Single enum instance, so the observer and the two popup runnables exist once per
	 * application.
	 */
	INSTANCE;

	private static final int DELAY_BEFORE_FADE = 3000;
	private static final int BORDER_SIZE = 20;
	private static final int DISTANCE_TO_THE_BOTTOM = 40;
	private static final int DISTANCE_TO_THE_RIGHT = 30;
	private static final int DISTANCE_BETWEEN_ICON_AND_LABEL = 10;
	private static final NotificationPopup.PopupLocation POPUP_LOCATION = NotificationPopup.PopupLocation.LOWER_RIGHT;

	/**
	 * Observes if the login state changes and displays a notification.
	 */
	private class ConnectionObserver implements Observer<Boolean> {

		/**
		 * A null state means the login status is unknown. It shows neither popup.
		 */
		@Override
		public void update(Observable<Boolean> observable, Boolean isLoggedIn) {
			// do nothing if the login state is unknown
			if (isLoggedIn == null) {
				return;
			}
			showNotification(isLoggedIn);
		}
	}

	/**
	 * Built once and reused. Each run creates a fresh panel, so popups share no components.
	 */
	private final Runnable onlineNotification = new Runnable() {

		@Override
		public void run() {
			NotificationPopup.showFadingPopup(
					createNotificationPanel("gui.dialog.message.cloud_login.icon", "gui.dialog.message.cloud_login.message"), MainFrame.getApplicationFrame(), POPUP_LOCATION,
					DELAY_BEFORE_FADE, DISTANCE_TO_THE_RIGHT, DISTANCE_TO_THE_BOTTOM);
		}
	};

	private final Runnable offlineNotification = new Runnable() {

		@Override
		public void run() {
			NotificationPopup.showFadingPopup(
					createNotificationPanel("gui.dialog.message.cloud_logout.icon", "gui.dialog.message.cloud_logout.message"), MainFrame.getApplicationFrame(), POPUP_LOCATION,
					DELAY_BEFORE_FADE, DISTANCE_TO_THE_RIGHT, DISTANCE_TO_THE_BOTTOM);
		}
	};

	private ConnectionObserver observer;

	/**
	 * Creates and registers the observer if it hasn't any
	 */
	public void init() {
		// Guarded by the null check so repeated calls never register a second observer or show
		// duplicate popups.
		if (observer == null) {
			observer = new ConnectionObserver();
			CloudClient.INSTANCE.addConnectionObserver(observer);
		}
	}

	/**
	 * Displays a notification.
	 * 
	 * @param isLoggedIn
	 *            whether the login or the logout notification is shown
	 */
	private void showNotification(boolean isLoggedIn) {
		// Popups are built and shown on the event dispatch thread, whatever thread reported the
		// change.
		if (isLoggedIn) {
			SwingUtilities.invokeLater(onlineNotification);
		} else {
			SwingUtilities.invokeLater(offlineNotification);
		}
	}

	/**
	 * Creates the panel for the notification for the given message and sets the correct icon.
	 * 
	 * @param iconKey
	 *            the I18N key of the icon name
	 * @param messageKey
	 *            the I18N key of the message
	 * @return the notification panel
	 */
	private JPanel createNotificationPanel(String iconKey, String messageKey) {
		JPanel notificationPanel = new JPanel() {

			/** The serial UID. */
			private static final long serialVersionUID = -5995006010456449949L;

			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);

				Graphics2D g2 = (Graphics2D) g;
				Color bg = this.getBackground();

				// Vertical gradient from a brighter shade at the top to the plain background at
				// the bottom. It is painted after super so it covers the default fill.
				GradientPaint gp = new GradientPaint(0, 0, bg.brighter(), 0, this.getHeight(), bg);
				g2.setPaint(gp);
				g2.fillRect(0, 0, this.getWidth(), this.getHeight());
			}
		};
		notificationPanel.setLayout(new BoxLayout(notificationPanel, BoxLayout.X_AXIS));

		JLabel icon = new JLabel();
		// The I18N value is only the icon name. The "48/" prefix selects the 48-pixel icon set.
		icon.setIcon(SwingTools.createIcon("48/" + I18N.getGUIMessage(iconKey)));
		// The icon's right inset of 10 plus the label's left inset of 10 gives a 20-pixel gap,
		// matching the 20-pixel outer borders.
		icon.setBorder(new EmptyBorder(BORDER_SIZE, BORDER_SIZE, BORDER_SIZE, DISTANCE_BETWEEN_ICON_AND_LABEL));

		// The HTML wrapper sets the 12px font. The message text is placed inside it as is.
		JLabel label = new JLabel("<html><div style='font-size:12px;'>" + I18N.getGUIMessage(messageKey) + "</div></html>");
		label.setBorder(new EmptyBorder(BORDER_SIZE, DISTANCE_BETWEEN_ICON_AND_LABEL, BORDER_SIZE, BORDER_SIZE));

		notificationPanel.add(icon);
		notificationPanel.add(label);

		return notificationPanel;
	}
}
