/*
 * Stand-in for the absent host program: told of changes in a repository's tree.
 */
package com.solrevex.repository;

import java.util.EventListener;

public interface RepositoryListener extends EventListener {

	void entryAdded(Entry newEntry, Folder parent);

	void entryChanged(Entry entry);

	void entryRemoved(Entry removedEntry, Folder parent, int oldIndex);

	void folderRefreshed(Folder folder);
}
