/*
 * Re-enables the login menu item; it is posted to the Swing event thread when a login attempt
 * ends.
 */
package com.solrevex.gui;

class LoginFinishedRunnable implements Runnable {

	final LoginProgressThread owner;

	LoginFinishedRunnable(LoginProgressThread owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.button.loginAction.setEnabled(true);
	}
}
