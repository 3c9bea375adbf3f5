/*
 * Stand-in for the absent host program: makes an entry of a folder from what describes it.
 */
package com.solrevex.repository;

@FunctionalInterface
public interface EntryCreator<I, R extends Entry, F extends Folder, P extends Repository> {

	R create(I information, F parent, P repository);

	/** A creator that makes nothing (returns null). */
	static <I, R extends Entry, F extends Folder, P extends Repository> EntryCreator<I, R, F, P> nullCreator() {
		return (information, parent, repository) -> null;
	}
}
