/*
 * Stand-in for the absent host program: a small window over the main window that fades out (here:
 * closes) after a delay.
 */
package com.solrevex.gui.tools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.Border;

public class NotificationPopup extends JWindow {

	private static final long serialVersionUID = 1L;

	public enum PopupLocation {
		UPPER_CENTER, LOWER_RIGHT
	}

	private final Timer timer;

	private NotificationPopup(JComponent content, Component parent, int delay, Border border, ActionListener closeListener) {
		super(parent == null ? null : SwingUtilities.getWindowAncestor(parent));
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(border);
		panel.add(content);
		setContentPane(panel);
		timer = new Timer(delay, e -> {
			dispose();
			if (closeListener != null) {
				closeListener.actionPerformed(e);
			}
		});
		timer.setRepeats(false);
	}

	/**
	 * Shows the content over the parent at the location, moved by the padding, and closes it after
	 * the delay in milliseconds.
	 */
	public static NotificationPopup showFadingPopup(JComponent content, Component parent, PopupLocation location, int delay, int padX,
			int padY, Border border, ActionListener closeListener) {
		NotificationPopup popup = new NotificationPopup(content, parent, delay, border, closeListener);
		popup.pack();
		if (parent != null && parent.isShowing()) {
			Point origin = parent.getLocationOnScreen();
			int x = location == PopupLocation.UPPER_CENTER ? (parent.getWidth() - popup.getWidth()) / 2 + padX
					: parent.getWidth() - popup.getWidth() - padX;
			int y = location == PopupLocation.UPPER_CENTER ? padY : parent.getHeight() - popup.getHeight() - padY;
			popup.setLocation(origin.x + x, origin.y + y);
		}
		popup.setVisible(true);
		popup.timer.start();
		return popup;
	}

	/** As above, without border and without a listener for the closing. */
	public static NotificationPopup showFadingPopup(JComponent content, Component parent, PopupLocation location, int delay, int padX,
			int padY) {
		return showFadingPopup(content, parent, location, delay, padX, padY, null, null);
	}

	/** Starts the delay again; false if the popup is closed already. */
	public boolean restartTimer() {
		if (!isDisplayable()) {
			return false;
		}
		timer.restart();
		return true;
	}

	@Override
	public void dispose() {
		timer.stop();
		super.dispose();
	}
}
