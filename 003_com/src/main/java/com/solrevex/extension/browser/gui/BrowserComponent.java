package com.solrevex.extension.browser.gui;

import com.solrevex.extension.browser.BrowserFactory;
import com.teamdev.jxbrowser.browser.Browser;

import javax.swing.JComponent;

/**
 * The Swing component that shows a {@link Browser}. Create it with
 * {@link HTML5ComponentFactory#createBrowserComponent(Browser)}.
 */
public final class BrowserComponent {

	private final Browser browser;
	private volatile JComponent component;

	BrowserComponent(Browser browser, JComponent component) {
		this.browser = browser;
		this.component = component;
	}

	/**
	 * @return the component showing the browser; {@code null} once {@link #close()} was called
	 */
	public JComponent getComponent() {
		return component;
	}

	/**
	 * Releases the component and closes its browser, in the background through
	 * {@link BrowserFactory#closeAsync(Browser)}.
	 */
	public void close() {
		component = null;
		BrowserFactory.closeAsync(browser);
	}
}
