/*
 * Obtains cloud account credentials, preferring a stored wallet entry and otherwise showing a
 * modal email-and-password form. getPasswordAuthentication looks up the wallet entry and returns
 * it directly when allowed. In headless mode it returns null. Otherwise it builds the dialog
 * prefilled from the entry, waits for the result, then stores or removes the wallet entry
 * according to the remember check box. On a forced refresh the stored password is cleared before
 * the dialog opens and restored if the user cancels, and a cancelled dialog ends in
 * PasswordInputCanceledException.
 */
package com.solrevex.gui.dialog;

import com.solrevex.SolreVex;
import com.solrevex.gui.security.UserCredential;
import com.solrevex.gui.security.Wallet;
import com.solrevex.gui.tools.ResourceActionAdapter;
import com.solrevex.gui.tools.ResourceLabel;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.gui.tools.dialogs.ButtonDialog;
import com.solrevex.tools.I18N;
import com.solrevex.tools.LogService;
import com.solrevex.tools.PasswordInputCanceledException;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.PasswordAuthentication;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.jdesktop.swingx.prompt.PromptSupport;
import org.jdesktop.swingx.prompt.PromptSupport.FocusBehavior;

/**
 * This dialog will be used to obtain a user's credentials for the cloud service authentication
 */
public class CloudPasswordDialog extends ButtonDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * The full-width row is inset 110 pixels on both sides. Labels take the left 110 and fields
	 * the right 110, so a label-and-field pair lines up with it.
	 */
	private static final Insets INSETS_ROW = new Insets(4, 110, 4, 110);

	private static final Insets INSETS_FIELDS = new Insets(4, 4, 4, 110);

	private static final Insets INSETS_LABEL = new Insets(4, 110, 4, 4);

	private JTextField emailField = new JTextField();

	private JPasswordField passwordField;

	private JCheckBox rememberBox;

	private CloudPasswordDialog(UserCredential preset) {
		super("cloud_authentication");
		emailField.setToolTipText(I18N.getGUIMessage("gui.label.cloud_authentication.email.tip"));
		passwordField = new JPasswordField();
		passwordField.setToolTipText(I18N.getGUIMessage("gui.label.cloud_authentication.password.tip"));
		rememberBox = new JCheckBox(new ResourceActionAdapter("authentication.remember"));
		// Null values in the preset leave the matching field empty, as with a freshly created
		// credential.
		if (preset.getUsername() != null) {
			emailField.setText(preset.getUsername());
		}
		if (preset.getPassword() != null) {
			passwordField.setText(new String(preset.getPassword()));
		}
		// Remembering is preselected, so confirming without touching the box stores the
		// credentials in the wallet.
		rememberBox.setSelected(true);
		PromptSupport.setForeground(Color.LIGHT_GRAY, emailField);
		PromptSupport.setPrompt("example@domain.com", emailField);
		PromptSupport.setFontStyle(Font.ITALIC, emailField);
		// SHOW_PROMPT keeps the grey hint visible while the empty field has focus.
		PromptSupport.setFocusBehavior(FocusBehavior.SHOW_PROMPT, emailField);
		PromptSupport.setForeground(Color.LIGHT_GRAY, passwordField);
		PromptSupport.setPrompt("**********", passwordField);
		PromptSupport.setFontStyle(Font.ITALIC, passwordField);
		PromptSupport.setFocusBehavior(FocusBehavior.SHOW_PROMPT, passwordField);


		// main panel
		JPanel main = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = INSETS_LABEL;
		ResourceLabel label = new ResourceLabel("cloud_authentication.email");
		label.setLabelFor(emailField);
		main.add(label, gbc);
		gbc.gridx = 1;
		gbc.weightx = 0.8;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = INSETS_FIELDS;
		main.add(emailField, gbc);

		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = INSETS_LABEL;
		label = new ResourceLabel("cloud_authentication.password");
		label.setLabelFor(passwordField);
		main.add(label, gbc);
		gbc.gridx = 1;
		gbc.weightx = 0.8;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = INSETS_FIELDS;
		main.add(passwordField, gbc);

		gbc.gridx = 0;
		gbc.gridy = 2;
		// The remember box spans both grid columns.
		gbc.gridwidth = 2;
		gbc.weightx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = INSETS_ROW;
		main.add(rememberBox, gbc);

		layoutDefault(main, makeOkButton(), makeCancelButton());
		// A modal dialog makes setVisible block until it closes, which lets the caller read
		// wasConfirmed right after showing it.
		setModal(true);
	}

	/**
	 * @param forceRefresh
	 *            if true, forces this password dialog to be shown. Otherwise, the password
	 *            authentication is returned if it has been supplied before.
	 * @return {@code null} if no authentication is found and will be queried in batch mode;
	 *         otherwise the authentication, either from the keystore or form the dialog
	 *
	 * @throws PasswordInputCanceledException
	 *             if the input was canceled.
	 */
	public static PasswordAuthentication getPasswordAuthentication(boolean forceRefresh, boolean hideDialogIfPasswordKnown)
			throws PasswordInputCanceledException {
		UserCredential authentication =
				Wallet.getInstance().getEntry("SolreVex.com account", "https://my.solrevex.com");

		// A stored entry is returned without a dialog only when hiding is allowed, no refresh is
		// forced and a password array exists. An empty array yields null instead.
		if (hideDialogIfPasswordKnown && !forceRefresh && authentication != null && authentication.getPassword() != null) {
			if (authentication.getPassword().length == 0) {
				// for null entries
				return null;
			}

			return authentication.makePasswordAuthentication();
		}

		// Reached only when the stored entry was not returned, so headless runs never block on a
		// dialog.
		if (SolreVex.getExecutionMode().isHeadless()) {
			// no dialog and no cached password -> simply return null
			LogService.getRoot().log(Level.WARNING,
					"com.solrevex.gui.tools.PassworDialog.no_query_password_in_batch_mode",
					"https://my.solrevex.com");
			return null;
		}

		char[] oldPassword = null;
		if (forceRefresh && authentication != null) {
			oldPassword = authentication.getPassword();
			// set password to null - so that no credentials will be returned if dialog is cancelled.
			authentication.setPassword(null);
			Wallet.getInstance().registerCredentials("SolreVex.com account", authentication);
		}

		if (authentication == null) {
			// A new credential with null name and password shows the form with empty fields.
			authentication = new UserCredential("https://my.solrevex.com", null, null);
		}

		final UserCredential credentials = authentication;
		// Final atomics let the anonymous runnable pass the confirmation and remember choice back
		// out alongside its return value.
		final AtomicBoolean dialogConfirmed = new AtomicBoolean();
		final AtomicBoolean rememberCredentials = new AtomicBoolean();

		PasswordAuthentication auth = SwingTools.invokeAndWaitWithResult(new SwingTools.ResultRunnable<PasswordAuthentication>() {

			@Override
			public PasswordAuthentication run() {
				// The dialog is built and shown inside the runnable. Because it is modal, the
				// lines after setVisible run only once it has closed.
				CloudPasswordDialog pd = new CloudPasswordDialog(credentials);
				pd.setVisible(true);
				dialogConfirmed.set(pd.wasConfirmed());
				if (pd.wasConfirmed()) {
					PasswordAuthentication result = pd.makeAuthentication();
					rememberCredentials.set(pd.rememberBox.isSelected());
					return result;
				} else {
					return null;
				}
			}
		});

		if (dialogConfirmed.get() && auth != null) {
			// The wallet is saved to its cache in both branches, so an unticked box also removes a
			// previously stored entry persistently.
			if (rememberCredentials.get()) {
				UserCredential userCredential =
						new UserCredential("https://my.solrevex.com", auth.getUserName(), auth.getPassword());
				Wallet.getInstance().registerCredentials("SolreVex.com account", userCredential);
				Wallet.getInstance().saveCache();
			} else {
				Wallet.getInstance().removeEntry("SolreVex.com account", "https://my.solrevex.com");
				Wallet.getInstance().saveCache();
			}
		} else {
			if (forceRefresh) {
				// restore old password if user canceled a forced UI input
				authentication.setPassword(oldPassword);
			}
			throw new PasswordInputCanceledException();
		}
		return auth;
	}

	private PasswordAuthentication makeAuthentication() {
		// The password comes out as a char array, and the email text may be empty if the user left
		// the field blank.
		return new PasswordAuthentication(emailField.getText(), passwordField.getPassword());
	}

}
