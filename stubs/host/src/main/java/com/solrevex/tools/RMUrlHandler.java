/*
 * Stand-in for the absent host program: opens web pages in the system's browser.
 */
package com.solrevex.tools;

import java.awt.Desktop;
import java.net.URI;
import java.util.logging.Level;

public final class RMUrlHandler {

	private RMUrlHandler() {}

	/** Handles a link the program shows: it is opened in the browser. */
	public static void handleUrl(String url) {
		openInBrowser(url);
	}

	/** Opens the address in the browser; where there is none, the address is only logged. */
	public static void openInBrowser(String url) {
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(url));
				return;
			}
		} catch (Exception e) {
			LogService.getRoot().log(Level.WARNING, "Cannot open " + url, e);
			return;
		}
		LogService.getRoot().info(() -> "No browser to open " + url);
	}
}
