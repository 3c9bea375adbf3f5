package com.solrevex.extension.browser.gui;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.view.swing.BrowserView;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

/**
 * Creates the Swing components that show browsers.
 */
public final class HTML5ComponentFactory {

	private HTML5ComponentFactory() {
		throw new UnsupportedOperationException("Factory, cannot be instantiated.");
	}

	/**
	 * Creates the component showing the given browser. May be called from any thread: the view is
	 * built on the event dispatch thread.
	 *
	 * @param browser the browser to show; closing the component closes it
	 * @return the component
	 */
	public static BrowserComponent createBrowserComponent(Browser browser) {
		if (SwingUtilities.isEventDispatchThread()) {
			return new BrowserComponent(browser, BrowserView.newInstance(browser));
		}
		AtomicReference<BrowserComponent> component = new AtomicReference<>();
		try {
			SwingUtilities.invokeAndWait(() -> component.set(createBrowserComponent(browser)));
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException("Interrupted while creating the browser component", e);
		} catch (InvocationTargetException e) {
			throw new IllegalStateException("Cannot create the browser component", e.getCause());
		}
		return component.get();
	}
}
