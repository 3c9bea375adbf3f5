/*
 * Plain stand-in for the browser engine library, which is a renderer and is not rebuilt: a browser
 * keeps its engine, navigation and main frame, its callbacks and observers, and whether it is
 * closed.
 */
package com.teamdev.jxbrowser.browser;

import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.internal.Listeners;
import com.teamdev.jxbrowser.navigation.Navigation;

import java.util.Optional;

public final class Browser extends Listeners {

	private final Engine engine;
	private final Navigation navigation;
	private final Frame mainFrame;
	private volatile boolean closed;

	/** Made by {@link Engine#newBrowser()}. */
	public Browser(Engine engine) {
		this.engine = engine;
		navigation = new Navigation(this);
		mainFrame = new Frame(this);
	}

	public Engine engine() {
		return engine;
	}

	public Navigation navigation() {
		return navigation;
	}

	/** The main frame; none once the browser is closed. */
	public Optional<Frame> mainFrame() {
		return closed ? Optional.empty() : Optional.of(mainFrame);
	}

	/** Closes the browser and stops its loading. */
	public void close() {
		closed = true;
		navigation.close();
	}

	public boolean isClosed() {
		return closed;
	}
}
