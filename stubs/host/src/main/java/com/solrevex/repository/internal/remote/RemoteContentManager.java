/*
 * Stand-in for the absent host program: the repository service of a team server.
 */
package com.solrevex.repository.internal.remote;

import java.util.List;

import javax.xml.datatype.XMLGregorianCalendar;

import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.internal.remote.model.AccessRights;
import com.solrevex.repository.internal.remote.model.EntryResponse;
import com.solrevex.repository.internal.remote.model.FolderContentsResponse;
import com.solrevex.repository.internal.remote.model.ProcessContentsResponse;
import com.solrevex.repository.internal.remote.model.Response;
import com.solrevex.tools.PasswordInputCanceledException;

public interface RemoteContentManager {

	List<String> getAllGroupNames() throws RepositoryException, PasswordInputCanceledException;

	EntryResponse createBlob(String parentLocation, String blobName) throws RepositoryException, PasswordInputCanceledException;

	Response startNewRevision(String processLocation) throws RepositoryException, PasswordInputCanceledException;

	FolderContentsResponse getFolderContents(String folderLocation) throws RepositoryException, PasswordInputCanceledException;

	Response deleteEntry(String entryLocation) throws RepositoryException, PasswordInputCanceledException;

	EntryResponse makeFolder(String parentLocation, String subfolderName) throws RepositoryException, PasswordInputCanceledException;

	ProcessContentsResponse getProcessContents(String entryLocation, int revisionNumber)
			throws RepositoryException, PasswordInputCanceledException;

	Response storeProcess(String entryLocation, String processXML, XMLGregorianCalendar lastTimestamp)
			throws RepositoryException, PasswordInputCanceledException;

	EntryResponse move(String location, String newParentFolder) throws RepositoryException, PasswordInputCanceledException;

	List<AccessRights> getAccessRights(String entryLocation) throws RepositoryException, PasswordInputCanceledException;

	Response setAccessRights(String entryLocation, List<AccessRights> accessRights)
			throws RepositoryException, PasswordInputCanceledException;

	EntryResponse rename(String location, String newName) throws RepositoryException, PasswordInputCanceledException;

	EntryResponse getEntry(String entryLocation) throws RepositoryException, PasswordInputCanceledException;
}
