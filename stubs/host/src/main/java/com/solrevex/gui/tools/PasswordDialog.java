/*
 * Stand-in for the absent host program: asks the user for a name and password for a URL. Without a
 * display it answers null, as a cancelled dialog does.
 */
package com.solrevex.gui.tools;

import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.net.PasswordAuthentication;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import com.solrevex.tools.I18N;
import com.solrevex.tools.PasswordInputCanceledException;

public final class PasswordDialog {

	private PasswordDialog() {}

	/** Asks for the credentials for the URL; fails if the user cancels (or no one can be asked). */
	public static PasswordAuthentication getPasswordAuthentication(String forUrl, boolean forceRefresh)
			throws PasswordInputCanceledException {
		PasswordAuthentication[] result = new PasswordAuthentication[1];
		if (!GraphicsEnvironment.isHeadless()) {
			SwingTools.invokeAndWait(() -> {
				JTextField user = new JTextField(20);
				JPasswordField password = new JPasswordField(20);
				JPanel panel = new JPanel(new GridLayout(0, 1));
				panel.add(new JLabel(forUrl));
				panel.add(user);
				panel.add(password);
				if (JOptionPane.showConfirmDialog(null, panel, I18N.getGUIMessage("gui.dialog.authentication.title"),
						JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
					result[0] = new PasswordAuthentication(user.getText(), password.getPassword());
				}
			});
		}
		if (result[0] == null) {
			throw new PasswordInputCanceledException();
		}
		return result[0];
	}
}
