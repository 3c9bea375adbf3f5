/*
 * Stand-in for the absent host program: work that runs in the background under a name from the
 * GUI bundle.
 */
package com.solrevex.gui.tools;

import com.solrevex.tools.LogService;

import java.util.logging.Level;

public abstract class ProgressThread implements Runnable {

	private final String key;

	public ProgressThread(String i18nKey) {
		this.key = i18nKey;
	}

	public String getID() {
		return key;
	}

	private Thread newThread() {
		Thread thread = new Thread(() -> {
			try {
				run();
			} catch (RuntimeException e) {
				LogService.getRoot().log(Level.WARNING, "Progress thread " + key + " failed", e);
			}
		}, "ProgressThread-" + key);
		thread.setDaemon(true);
		return thread;
	}

	public void start() {
		newThread().start();
	}

	/** Runs the work in the background and waits until it is done. */
	public void startAndWait() {
		Thread thread = newThread();
		thread.start();
		try {
			thread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
