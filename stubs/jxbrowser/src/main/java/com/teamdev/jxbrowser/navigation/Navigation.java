/*
 * Plain stand-in for the browser engine library, which is a renderer and is not rebuilt: a
 * browser's navigation. Each load runs on the browser's own loading thread: the start-navigation
 * callback may ignore it; else NavigationStarted is told, the document is taken (from the engine's
 * network for a URL), the inject-JS callback is asked with the frame, and FrameLoadFinished is
 * told, or FrameLoadFailed where no document came.
 */
package com.teamdev.jxbrowser.navigation;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.browser.callback.InjectJsCallback;
import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.internal.Listeners;
import com.teamdev.jxbrowser.navigation.callback.StartNavigationCallback;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFailed;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFinished;
import com.teamdev.jxbrowser.navigation.event.NavigationStarted;
import com.teamdev.jxbrowser.net.Network;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class Navigation extends Listeners {

	private final Browser browser;
	private final ExecutorService loader = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, "Browser loader");
		thread.setDaemon(true);
		return thread;
	});
	private volatile Future<?> currentLoad;

	/** Made by its browser. */
	public Navigation(Browser browser) {
		this.browser = browser;
	}

	/** Stops the load under way. */
	public void stop() {
		Future<?> load = currentLoad;
		if (load != null) {
			load.cancel(true);
		}
	}

	/** Loads a document into the frame: the given HTML, or where that is null, what the URL gives. */
	public void load(Frame frame, String url, String html) {
		currentLoad = loader.submit(() -> {
			StartNavigationCallback start = callback(StartNavigationCallback.class);
			if (start != null && start.on(() -> url) == StartNavigationCallback.Response.ignore()) {
				return;
			}
			fire(new NavigationStarted(url));
			try {
				if (html != null) {
					frame.show(url, html);
				} else {
					Network.Response response = browser.engine().network().load(url);
					frame.show(response.url(), new String(response.body(), StandardCharsets.UTF_8));
				}
				InjectJsCallback injectJs = browser.callback(InjectJsCallback.class);
				if (injectJs != null) {
					injectJs.on(() -> frame);
				}
				fire(new FrameLoadFinished(frame.url()));
			} catch (Exception e) {
				fire(new FrameLoadFailed(url, String.valueOf(e.getMessage())));
			}
		});
	}

	/** Ends the loading thread; called when the browser closes. */
	public void close() {
		loader.shutdownNow();
	}
}
