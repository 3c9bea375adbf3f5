/*
 * Converts a folder listing between the internal and external models. The location, error message
 * and status are copied directly, and the contained entries are passed to EntryResponseConverter.
 * The two directions set the entries differently: the internal type takes a list through a setter,
 * while the external type is filled by adding to the list its getter returns.
 */
package com.solrevex.extension.remote.repository.remote.converter;

import com.solrevex.repository.internal.remote.model.FolderContentsResponse;

/**
 * Converts {@link com.ralvonor.repository.wsimport.FolderContentsResponse} between internal and external model.
 *
 */
public final class FolderContentsResponseConverter {

	private FolderContentsResponseConverter() {
		throw new UnsupportedOperationException("Instantiation not supported");
	}

	public static FolderContentsResponse toInternal(com.ralvonor.repository.wsimport.FolderContentsResponse externalFolderContents) {
		FolderContentsResponse internalFolderContentsResponse = new FolderContentsResponse();
		internalFolderContentsResponse.setLocation(externalFolderContents.getLocation());
		internalFolderContentsResponse.setErrorMessage(externalFolderContents.getErrorMessage());
		internalFolderContentsResponse.setStatus(externalFolderContents.getStatus());
		// The entries become a new internal list built element by element. A null external entry
		// list throws NullPointerException.
		internalFolderContentsResponse.setEntries(EntryResponseConverter.toInternal(externalFolderContents.getEntries()));
		return internalFolderContentsResponse;
	}

	public static com.ralvonor.repository.wsimport.FolderContentsResponse toExternal(FolderContentsResponse internalFolderContents) {
		com.ralvonor.repository.wsimport.FolderContentsResponse externalFolderContents = new com.ralvonor.repository.wsimport.FolderContentsResponse();
		externalFolderContents.setLocation(internalFolderContents.getLocation());
		externalFolderContents.setErrorMessage(internalFolderContents.getErrorMessage());
		externalFolderContents.setStatus(internalFolderContents.getStatus());
		externalFolderContents.getEntries().addAll(EntryResponseConverter.toExternal(internalFolderContents.getEntries()));
		return externalFolderContents;
	}
}
