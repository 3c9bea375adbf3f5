/*
 * Stand-in for the absent host program: helpers for repository entries.
 */
package com.solrevex.repository;

import java.util.function.BiPredicate;
import java.util.function.Predicate;

public final class RepositoryTools {

	/** Whether the entry has the given name. */
	public static final BiPredicate<Entry, String> NAME_FILTER = (entry, name) -> entry.getName().equals(name);

	public static final Predicate<DataEntry> ONLY_PROCESS_ENTRIES = ProcessEntry.class::isInstance;
	public static final Predicate<DataEntry> ONLY_CONNECTION_ENTRIES = ConnectionEntry.class::isInstance;
	public static final Predicate<DataEntry> ONLY_BLOB_ENTRIES = BlobEntry.class::isInstance;
	/** Stored objects that are not connections. */
	public static final Predicate<DataEntry> ONLY_IOOBJECT_ENTRIES = entry -> entry instanceof IOObjectEntry
			&& !(entry instanceof ConnectionEntry);

	private RepositoryTools() {}

	/** Whether the entry is the special connections folder or lies in it. */
	public static boolean isInSpecialConnectionsFolder(Entry entry) {
		for (Entry current = entry; current != null; current = current.getContainingFolder()) {
			if (current instanceof Folder && ((Folder) current).isSpecialConnectionsFolder()) {
				return true;
			}
		}
		return false;
	}

	/** The repository's connections folder, or null if it has none. */
	public static Folder getConnectionFolder(Repository repository) throws RepositoryException {
		for (Folder folder : repository.getSubfolders()) {
			if (folder.isSpecialConnectionsFolder()) {
				return folder;
			}
		}
		return null;
	}
}
