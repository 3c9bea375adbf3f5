/*
 * Stand-in for the absent host program: told of changes in a repository's tree.
 */
package com.solrevex.repository;

public interface RepositoryListener {

	void entryAdded(Entry newEntry, Folder parent);

	void entryChanged(Entry entry);

	void entryRemoved(Entry removedEntry, Folder parent, int oldIndex);

	void folderRefreshed(Folder folder);
}
