/*
 * Stand-in for the absent host program: makes an entry of a folder from what describes it.
 */
package com.solrevex.repository;

@FunctionalInterface
public interface EntryCreator<I, R extends Entry, F extends Folder, P extends Repository> {

	R create(I information, F parent, P repository);
}
