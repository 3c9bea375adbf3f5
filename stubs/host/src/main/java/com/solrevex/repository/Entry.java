/*
 * Stand-in for the absent host program: an entry of a repository (a folder or a data entry).
 */
package com.solrevex.repository;

import java.util.Collection;

import javax.swing.Action;

public interface Entry {

	String getName();

	/** The kind of entry, such as "folder", "data", "process" or "blob". */
	String getType();

	String getOwner();

	String getDescription();

	boolean isReadOnly();

	boolean rename(String newName) throws RepositoryException;

	boolean move(Folder newParent) throws RepositoryException;

	boolean move(Folder newParent, String newName) throws RepositoryException;

	Folder getContainingFolder();

	/** Whether a call that reads this entry's content may block, e.g. for a server round trip. */
	boolean willBlock();

	RepositoryLocation getLocation();

	void delete() throws RepositoryException;

	/** Actions the repository tree offers for this entry beside the standard ones. */
	Collection<Action> getCustomActions();
}
