/*
 * Stand-in for the absent host program's sign-in dialog. The sign-in service is not rebuilt: the
 * dialog only says that signing in is not possible, so its after-success action never runs.
 */
package com.solrevex.gui.license.onboarding;

import com.solrevex.gui.ApplicationFrame;
import com.solrevex.tools.I18N;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class OnboardingDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	public OnboardingDialog(OnboardingManager.WelcomeType welcomeType) {
		super(ApplicationFrame.getApplicationFrame(), I18N.getGUILabel("onboarding." + welcomeType.name().toLowerCase() + ".title"), true);
		setLayout(new BorderLayout());
		JButton close = new JButton(I18N.getGUILabel("close"));
		close.addActionListener(e -> dispose());
		add(close, BorderLayout.SOUTH);
	}

	/** Run after a successful sign-in, which the stand-in never has. */
	public void setAfterSuccessAction(Runnable afterSuccessAction) {
		// never run: signing in is not possible
	}

	public void showWelcomeCard() {
		add(new JLabel(I18N.getGUILabel("onboarding.not_available")), BorderLayout.CENTER);
		pack();
		setLocationRelativeTo(getOwner());
	}
}
