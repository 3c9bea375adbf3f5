/*
 * Maps access-right records field by field between the internal remote model and the external
 * web-service model, in both directions, for single objects or for lists. The list overloads build
 * a new ArrayList and call the single-object overload for each element, so input order is kept and
 * an empty input gives an empty list. Only static methods are offered, and the private constructor
 * throws so the class cannot be instantiated, even through reflection.
 */
package com.solrevex.extension.remote.repository.remote.converter;

import com.solrevex.repository.internal.remote.model.AccessRights;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts {@link AccessRights} between internal and external model.
 *
 */
public final class AccessRightsConverter {

	private AccessRightsConverter() {
		throw new UnsupportedOperationException("Instantiation not supported");
	}

	/**
	 * Copies execute, group, read and write unchanged. A null argument fails with
	 * NullPointerException at the first getter.
	 */
	public static AccessRights toInternal(com.ralvonor.repository.wsimport.AccessRights externalAccessRights) {
		AccessRights internalAccessRights = new AccessRights();
		internalAccessRights.setExecute(externalAccessRights.getExecute());
		internalAccessRights.setGroup(externalAccessRights.getGroup());
		internalAccessRights.setRead(externalAccessRights.getRead());
		internalAccessRights.setWrite(externalAccessRights.getWrite());
		return internalAccessRights;
	}

	public static List<AccessRights> toInternal(List<com.ralvonor.repository.wsimport.AccessRights> externalAccessRightsList) {
		List<AccessRights> internalAccessRightsList = new ArrayList<>();
		externalAccessRightsList.forEach((entry) -> internalAccessRightsList.add(toInternal(entry)));
		return internalAccessRightsList;
	}

	public static com.ralvonor.repository.wsimport.AccessRights toExternal(AccessRights internalAccessRights) {
		com.ralvonor.repository.wsimport.AccessRights externalAccessRights = new com.ralvonor.repository.wsimport.AccessRights();
		externalAccessRights.setExecute(internalAccessRights.getExecute());
		externalAccessRights.setGroup(internalAccessRights.getGroup());
		externalAccessRights.setRead(internalAccessRights.getRead());
		externalAccessRights.setWrite(internalAccessRights.getWrite());
		return externalAccessRights;
	}

	public static List<com.ralvonor.repository.wsimport.AccessRights> toExternal(List<AccessRights> internalAccessRightsList) {
		List<com.ralvonor.repository.wsimport.AccessRights> externalAccessRightsList = new ArrayList<>();
		internalAccessRightsList.forEach((entry) -> externalAccessRightsList.add(toExternal(entry)));
		return externalAccessRightsList;
	}
}
