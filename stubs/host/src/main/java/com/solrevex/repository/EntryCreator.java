/*
 * Stand-in for the absent host program: makes an entry of a folder from what describes it.
 */
package com.solrevex.repository;

@FunctionalInterface
public interface EntryCreator<I, R extends Entry, F extends Folder, P extends Repository> {

	R create(I information, F parent, P repository);

	/**
	 * A creator that makes nothing (returns null), typed as the caller's creator type C. The object is
	 * a plain EntryCreator, so it serves only where C is EntryCreator itself; a caller that asks for a
	 * subtype of it gets a ClassCastException where it uses it.
	 */
	@SuppressWarnings("unchecked")
	static <C extends EntryCreator<?, ?, ?, ?>> C nullCreator() {
		EntryCreator<Object, Entry, Folder, Repository> creator = (information, parent, repository) -> null;
		return (C) creator;
	}
}
