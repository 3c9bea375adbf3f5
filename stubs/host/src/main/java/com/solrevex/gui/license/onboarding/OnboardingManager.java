/*
 * Stand-in for the absent host program: the sign-in and registration of the program's users.
 */
package com.solrevex.gui.license.onboarding;

public final class OnboardingManager {

	/** Why the sign-in dialog is shown. */
	public enum WelcomeType {
		/** A feature for signed-in community members was asked for. */
		COMMUNITY_FEATURE
	}

	private OnboardingManager() {}
}
