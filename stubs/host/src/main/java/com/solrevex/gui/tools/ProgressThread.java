/*
 * Stand-in for the absent host program: work that runs in the background under a name from the
 * GUI bundle, after the running work it depends on has ended.
 */
package com.solrevex.gui.tools;

import com.solrevex.tools.LogService;
import com.solrevex.tools.ProgressListener;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

public abstract class ProgressThread implements Runnable {

	private static final String PREFIX = "ProgressThread-";
	/** The threads of all work started and not yet ended. */
	private static final List<Thread> RUNNING = new CopyOnWriteArrayList<>();

	private final String key;
	private final Set<String> dependencies = ConcurrentHashMap.newKeySet();
	private volatile boolean cancelled;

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

	/** The arguments fill the name's text; the stand-in shows no name. */
	public ProgressThread(String i18nKey, boolean runInForeground, Object... i18nArguments) {
		this(i18nKey);
	}

	/** Asks the work to stop; it checks isCancelled. */
	public void cancel() {
		cancelled = true;
	}

	/** The stand-in shows no progress dialog, so there is no dialog timer to set. */
	public void setStartDialogShowTimer(boolean startTimer) {
		// no progress dialog in the stand-in
	}

	/** The stand-in shows no progress dialog, so there is no dialog timer to set. */
	public void setShowDialogTimerDelay(int delayMillis) {
		// no progress dialog in the stand-in
	}

	/** The stand-in shows no popups about work that waits for other work. */
	public void setDependencyPopups(boolean showPopups) {
		// no popups in the stand-in
	}

	public ProgressListener getProgressListener() {
		return progressListener;
	}

	/** Whether the work was cancelled (see cancel). */
	public boolean isCancelled() {
		return cancelled;
	}

	public String getID() {
		return key;
	}

	/** The stand-in shows no progress dialog, so the work shows no progress bar either way. */
	public void setIndeterminate(boolean indeterminate) {
		// no progress dialog in the stand-in
	}

	/** The stand-in shows no progress dialog to cancel the work from. */
	public void setCancelable(boolean cancelable) {
		// no progress dialog in the stand-in
	}

	/** The work starts only after the running work of these ids has ended. */
	public void addDependency(String... ids) {
		dependencies.addAll(Arrays.asList(ids));
	}

	private Thread newThread() {
		Thread thread = new Thread(() -> {
			try {
				for (Thread running : RUNNING) {
					if (running != Thread.currentThread() && dependencies.contains(running.getName().substring(PREFIX.length()))) {
						running.join();
					}
				}
				run();
			} catch (RuntimeException e) {
				LogService.getRoot().log(Level.WARNING, "Progress thread " + key + " failed", e);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			} finally {
				RUNNING.remove(Thread.currentThread());
			}
		}, PREFIX + key);
		thread.setDaemon(true);
		RUNNING.add(thread);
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
