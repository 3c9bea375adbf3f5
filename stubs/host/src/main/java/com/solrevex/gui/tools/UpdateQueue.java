/*
 * Stand-in for the absent host program: a thread that runs background jobs one after another; a new
 * job replaces one that waits.
 */
package com.solrevex.gui.tools;

import java.util.concurrent.LinkedBlockingDeque;

public class UpdateQueue extends Thread {

	private final LinkedBlockingDeque<Runnable> jobs = new LinkedBlockingDeque<>();

	public UpdateQueue(String name) {
		super("UpdateQueue-" + name);
		setDaemon(true);
	}

	/** Queues the job; a job still waiting is dropped for it. */
	public void executeBackgroundJob(Runnable job) {
		jobs.clear();
		jobs.add(job);
	}

	@Override
	public void run() {
		while (!isInterrupted()) {
			try {
				jobs.take().run();
			} catch (InterruptedException e) {
				return;
			} catch (RuntimeException e) {
				com.solrevex.tools.LogService.getRoot().log(java.util.logging.Level.WARNING, "Background job failed", e);
			}
		}
	}
}
