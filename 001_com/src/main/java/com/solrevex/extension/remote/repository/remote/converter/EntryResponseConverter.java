/*
 * Translates repository entry metadata between the internal remote model and the external
 * web-service model, one entry at a time or as lists. Unlike the other converters, the unqualified
 * EntryResponse here is the external type and the internal one is fully qualified, so the
 * parameter and return types read the other way round. The list overloads call the single-entry
 * overloads for each element and keep input order. The class only holds static methods, and its
 * private constructor throws.
 */
package com.solrevex.extension.remote.repository.remote.converter;

import com.ralvonor.repository.wsimport.EntryResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts {@link EntryResponse} between internal and external model.
 *
 */
public final class EntryResponseConverter {

	private EntryResponseConverter() {
		throw new UnsupportedOperationException("Instantiation not supported");
	}

	/**
	 * Copies the ten fields one to one with no transformation. size and sizeLong are two separate
	 * fields and each is copied on its own, so adding or renaming a field means updating both this
	 * method and toInternal.
	 */
	public static EntryResponse toExternal(com.solrevex.repository.internal.remote.model.EntryResponse internalEntryResponse) {
		EntryResponse externalEntryResponse = new EntryResponse();
		externalEntryResponse.setLocation(internalEntryResponse.getLocation());
		externalEntryResponse.setUser(internalEntryResponse.getUser());
		externalEntryResponse.setDate(internalEntryResponse.getDate());
		externalEntryResponse.setIoObjectClassName(internalEntryResponse.getIoObjectClassName());
		externalEntryResponse.setLatestRevision(internalEntryResponse.getLatestRevision());
		externalEntryResponse.setSize(internalEntryResponse.getSize());
		externalEntryResponse.setSizeLong(internalEntryResponse.getSizeLong());
		externalEntryResponse.setType(internalEntryResponse.getType());
		externalEntryResponse.setStatus(internalEntryResponse.getStatus());
		externalEntryResponse.setErrorMessage(internalEntryResponse.getErrorMessage());
		return externalEntryResponse;
	}

	public static List<EntryResponse> toExternal(List<com.solrevex.repository.internal.remote.model.EntryResponse> internalEntryResponseList) {
		List<EntryResponse> externalEntryResponseList = new ArrayList<>();
		internalEntryResponseList.forEach((entry) -> externalEntryResponseList.add(toExternal(entry)));
		return externalEntryResponseList;
	}

	/**
	 * Mirrors toExternal, setting the same ten fields in the same order.
	 */
	public static com.solrevex.repository.internal.remote.model.EntryResponse toInternal(EntryResponse externalEntryResponse) {
		com.solrevex.repository.internal.remote.model.EntryResponse internalEntryResponse = new com.solrevex.repository.internal.remote.model.EntryResponse();
		internalEntryResponse.setLocation(externalEntryResponse.getLocation());
		internalEntryResponse.setUser(externalEntryResponse.getUser());
		internalEntryResponse.setDate(externalEntryResponse.getDate());
		internalEntryResponse.setIoObjectClassName(externalEntryResponse.getIoObjectClassName());
		internalEntryResponse.setLatestRevision(externalEntryResponse.getLatestRevision());
		internalEntryResponse.setSize(externalEntryResponse.getSize());
		internalEntryResponse.setSizeLong(externalEntryResponse.getSizeLong());
		internalEntryResponse.setType(externalEntryResponse.getType());
		internalEntryResponse.setStatus(externalEntryResponse.getStatus());
		internalEntryResponse.setErrorMessage(externalEntryResponse.getErrorMessage());
		return internalEntryResponse;
	}

	/**
	 * FolderContentsResponseConverter uses this for a folder's entries. A null list throws
	 * NullPointerException from forEach.
	 */
	public static List<com.solrevex.repository.internal.remote.model.EntryResponse> toInternal(List<EntryResponse> externalEntryResponseList) {
		List<com.solrevex.repository.internal.remote.model.EntryResponse> internalEntryResponseList = new ArrayList<>();
		externalEntryResponseList.forEach((entry) -> internalEntryResponseList.add(toInternal(entry)));
		return internalEntryResponseList;
	}

}
