/*
 * Plain stand-in for the browser engine library, which is a renderer and is not rebuilt: a frame
 * keeps the URL and the HTML of the document it shows, and that document's window object. No HTML
 * is rendered and no script runs.
 */
package com.teamdev.jxbrowser.frame;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.js.JsObject;

public final class Frame {

	private static final String ABOUT_BLANK = "about:blank";

	private final Browser browser;
	private volatile String url = ABOUT_BLANK;
	private volatile String html = "";
	private volatile JsObject window = new JsObject();

	/** Made by its browser. */
	public Frame(Browser browser) {
		this.browser = browser;
	}

	/** Loads the HTML as a document of about:blank, on the browser's loading thread. */
	public void loadHtml(String html) {
		browser.navigation().load(this, ABOUT_BLANK, html);
	}

	/** Loads the URL through the engine's network, on the browser's loading thread. */
	public void loadUrl(String url) {
		browser.navigation().load(this, url, ABOUT_BLANK.equals(url) ? "" : null);
	}

	/** No script runs: "window" answers the document's window object, any other script null. */
	@SuppressWarnings("unchecked")
	public <T> T executeJavaScript(String javaScript) {
		return "window".equals(javaScript) ? (T) window : null;
	}

	public String url() {
		return url;
	}

	public String html() {
		return html;
	}

	/** Shows a new document, with a new window object; called by the navigation. */
	public void show(String url, String html) {
		this.url = url;
		this.html = html;
		window = new JsObject();
	}
}
