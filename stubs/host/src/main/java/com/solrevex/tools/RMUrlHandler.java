/*
 * Stand-in for the absent host program: opens web pages in the system's browser, and runs the
 * actions registered under a name for their links.
 */
package com.solrevex.tools;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import javax.swing.Action;

public final class RMUrlHandler {

	/** A link of this prefix and a registered name runs the action registered under that name. */
	public static final String ACTION_PREFIX = "solrevex://action/";

	private static final Map<String, Action> ACTIONS = new ConcurrentHashMap<>();

	private RMUrlHandler() {}

	/** Lets links of the action prefix and the name run the action. */
	public static void register(String name, Action action) {
		ACTIONS.put(name, action);
	}

	/** Handles a link the program shows: a registered action's link runs it, others open in the browser. */
	public static void handleUrl(String url) {
		Action action = url.startsWith(ACTION_PREFIX) ? ACTIONS.get(url.substring(ACTION_PREFIX.length())) : null;
		if (action != null) {
			action.actionPerformed(new ActionEvent(url, ActionEvent.ACTION_PERFORMED, url));
		} else {
			openInBrowser(url);
		}
	}

	/** Opens the address in the browser; where there is none, the address is only logged. */
	public static void browse(URI uri) throws IOException {
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			Desktop.getDesktop().browse(uri);
		} else {
			LogService.getRoot().info(() -> "No browser to open " + uri);
		}
	}

	/** Opens the address in the browser; where there is none, the address is only logged. */
	public static void openInBrowser(String url) {
		try {
			browse(new URI(url));
		} catch (Exception e) {
			LogService.getRoot().log(Level.WARNING, "Cannot open " + url, e);
		}
	}
}
