/*
 * Plain stand-in for the browser engine library, which is a renderer and is not rebuilt: the Swing
 * view of a browser, an empty component: nothing is rendered.
 */
package com.teamdev.jxbrowser.view.swing;

import com.teamdev.jxbrowser.browser.Browser;

import javax.swing.JComponent;

public final class BrowserView extends JComponent {

	private BrowserView() {}

	public static BrowserView newInstance(Browser browser) {
		return new BrowserView();
	}
}
