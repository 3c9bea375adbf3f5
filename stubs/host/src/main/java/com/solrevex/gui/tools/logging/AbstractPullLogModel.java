/*
 * Stand-in for the absent host program: a log shown in the log viewer whose entries are fetched
 * on request (updateEntries); its observers are told when the entries change.
 */
package com.solrevex.gui.tools.logging;

import com.solrevex.tools.AbstractObservable;
import com.solrevex.tools.ProgressListener;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

public abstract class AbstractPullLogModel extends AbstractObservable<AbstractPullLogModel> {

	private final String name;
	private final List<LogEntry> entries = new ArrayList<>();

	/** The stand-in's log viewer lists logs by name only; it shows no icons and closes no log. */
	public AbstractPullLogModel(Icon icon, String name, boolean closable) {
		this.name = name;
	}

	/** Fetches the entries anew. */
	public abstract void updateEntries(ProgressListener progressListener) throws LogUpdateException;

	public synchronized List<LogEntry> getLogEntries() {
		return new ArrayList<>(entries);
	}

	protected synchronized void clearLog() {
		entries.clear();
	}

	protected void addLogEntries(List<LogEntry> newEntries) {
		synchronized (this) {
			entries.addAll(newEntries);
		}
		fireUpdate(this);
	}

	@Override
	public String toString() {
		return name;
	}
}
