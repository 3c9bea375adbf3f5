/*
 * Stand-in for the absent host program: opens a web page in the system browser.
 */
package com.solrevex.gui.actions;

import java.awt.event.ActionEvent;
import java.net.URI;

import com.solrevex.gui.tools.ResourceAction;
import com.solrevex.tools.RMUrlHandler;

public class BrowseAction extends ResourceAction {

	private static final long serialVersionUID = 1L;

	private final URI uri;

	public BrowseAction(String i18nKey, URI uri) {
		super(true, i18nKey);
		this.uri = uri;
	}

	@Override
	public void loggedActionPerformed(ActionEvent e) {
		RMUrlHandler.openInBrowser(uri.toString());
	}
}
