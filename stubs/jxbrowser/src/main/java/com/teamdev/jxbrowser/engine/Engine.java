/*
 * Plain stand-in for the browser engine library, which is a renderer and is not rebuilt: an engine
 * keeps its options, its network and its browsers, and whether it is closed. It starts no process.
 */
package com.teamdev.jxbrowser.engine;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.internal.Listeners;
import com.teamdev.jxbrowser.net.Network;

import java.util.ArrayList;
import java.util.List;

public final class Engine extends Listeners {

	private final EngineOptions options;
	private final Network network = new Network();
	private final List<Browser> browsers = new ArrayList<>();
	private boolean closed;

	private Engine(EngineOptions options) {
		this.options = options;
	}

	public static Engine newInstance(EngineOptions options) {
		return new Engine(options);
	}

	public EngineOptions options() {
		return options;
	}

	public Network network() {
		return network;
	}

	/** A new browser showing an empty page; a closed engine throws IllegalStateException. */
	public synchronized Browser newBrowser() {
		if (closed) {
			throw new IllegalStateException("The engine is closed");
		}
		browsers.removeIf(Browser::isClosed);
		Browser browser = new Browser(this);
		browsers.add(browser);
		return browser;
	}

	/** Closes the engine and its browsers. */
	public synchronized void close() {
		closed = true;
		browsers.forEach(Browser::close);
		browsers.clear();
	}

	public synchronized boolean isClosed() {
		return closed;
	}
}
