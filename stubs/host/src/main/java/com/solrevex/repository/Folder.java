/*
 * Stand-in for the absent host program: a folder of a repository.
 */
package com.solrevex.repository;

import java.util.List;

import com.solrevex.connection.ConnectionInformation;
import com.solrevex.operator.IOObject;
import com.solrevex.operator.Operator;
import com.solrevex.tools.I18N;
import com.solrevex.tools.ProgressListener;

public interface Folder extends Entry {

	String TYPE_NAME = "folder";

	/** Name of the special folder at a repository's root that holds the connections. */
	String CONNECTION_FOLDER_NAME = "Connections";

	String MESSAGE_CONNECTION_FOLDER = I18N.getErrorMessage("repository.connection_folder.only_connections");
	String MESSAGE_CONNECTION_FOLDER_CHANGE = I18N.getErrorMessage("repository.connection_folder.immutable");
	String MESSAGE_CONNECTION_FOLDER_DUPLICATE = I18N.getErrorMessage("repository.connection_folder.duplicate");
	String MESSAGE_CONNECTION_CREATION = I18N.getErrorMessage("repository.connection_folder.connections_only_there");

	@Override
	default String getType() {
		return TYPE_NAME;
	}

	List<DataEntry> getDataEntries() throws RepositoryException;

	List<Folder> getSubfolders() throws RepositoryException;

	void refresh() throws RepositoryException;

	boolean containsFolder(String folderName) throws RepositoryException;

	boolean containsData(String dataName, Class<? extends DataEntry> expectedDataType) throws RepositoryException;

	/** @deprecated use {@link #containsData} or {@link #containsFolder} */
	@Deprecated
	default boolean containsEntry(String name) throws RepositoryException {
		return containsData(name, DataEntry.class) || containsFolder(name);
	}

	Folder createFolder(String name) throws RepositoryException;

	IOObjectEntry createIOObjectEntry(String name, IOObject ioobject, Operator callingOperator,
			ProgressListener progressListener) throws RepositoryException;

	ProcessEntry createProcessEntry(String name, String processXML) throws RepositoryException;

	BlobEntry createBlobEntry(String name) throws RepositoryException;

	/** Stores a connection; only the special connections folder takes connections. */
	default ConnectionEntry createConnectionEntry(String name, ConnectionInformation connectionInformation)
			throws RepositoryException {
		throw new RepositoryNotConnectionsFolderException(MESSAGE_CONNECTION_CREATION);
	}

	/** Whether a refresh of this folder would show a child folder of that name. */
	default boolean canRefreshChildFolder(String folderName) throws RepositoryException {
		return true;
	}

	/** Whether a refresh of this folder would show a data entry of that name. */
	default boolean canRefreshChildData(String dataName) throws RepositoryException {
		return true;
	}

	/** @deprecated use {@link #canRefreshChildData} or {@link #canRefreshChildFolder} */
	@Deprecated
	default boolean canRefreshChild(String childName) throws RepositoryException {
		return canRefreshChildData(childName) || canRefreshChildFolder(childName);
	}

	/** Whether this is the connections folder at the root of its repository. */
	default boolean isSpecialConnectionsFolder() {
		return getContainingFolder() instanceof Repository && isConnectionsFolderName(getName(), false);
	}

	/** Whether the name is that of the connections folder, compared with or without case. */
	static boolean isConnectionsFolderName(String name, boolean ignoreCase) {
		return name != null && (ignoreCase ? CONNECTION_FOLDER_NAME.equalsIgnoreCase(name) : CONNECTION_FOLDER_NAME.equals(name));
	}
}
