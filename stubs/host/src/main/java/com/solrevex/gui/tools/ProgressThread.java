/*
 * Stand-in for the absent host program: work that runs in the background under a name from the
 * GUI bundle.
 */
package com.solrevex.gui.tools;

import com.solrevex.tools.LogService;
import com.solrevex.tools.ProgressListener;

import java.util.logging.Level;

public abstract class ProgressThread implements Runnable {

	private final String key;

	private final ProgressListener progressListener = new ProgressListener() {

		private int total = 100;

		@Override
		public void setTotal(int total) {
			this.total = total;
		}

		@Override
		public void setCompleted(int completed) {
			LogService.getRoot().fine(() -> key + ": " + completed + " of " + total);
		}

		@Override
		public void complete() {
			setCompleted(total);
		}
	};

	public ProgressThread(String i18nKey) {
		this.key = i18nKey;
	}

	/** The stand-in runs all work in the background, whether it is meant for the foreground or not. */
	public ProgressThread(String i18nKey, boolean runInForeground) {
		this(i18nKey);
	}

	public ProgressListener getProgressListener() {
		return progressListener;
	}

	/** The stand-in shows no progress dialog to cancel the work from, so it is never cancelled. */
	public boolean isCancelled() {
		return false;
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
