/*
 * Stand-in for the absent host program: a repository tree action applies where every selected entry
 * is of one of the required types and lies in a repository of one of the required repository types
 * (an empty array requires nothing).
 */
package com.solrevex.repository;

import java.util.Arrays;
import java.util.List;

public class RepositoryActionConditionImplStandard implements RepositoryActionCondition {

	private final Class<?>[] requiredSelectionTypes;
	private final Class<?>[] requiredRepositoryTypes;

	public RepositoryActionConditionImplStandard(Class<?>[] requiredSelectionTypes, Class<?>[] requiredRepositoryTypes) {
		this.requiredSelectionTypes = requiredSelectionTypes;
		this.requiredRepositoryTypes = requiredRepositoryTypes;
	}

	@Override
	public boolean evaluateCondition(List<Entry> entryList) {
		if (entryList == null || entryList.isEmpty()) {
			return false;
		}
		for (Entry entry : entryList) {
			if (!isOfOneType(entry, requiredSelectionTypes)) {
				return false;
			}
			if (requiredRepositoryTypes.length > 0) {
				try {
					if (!isOfOneType(entry.getLocation().getRepository(), requiredRepositoryTypes)) {
						return false;
					}
				} catch (RepositoryException e) {
					return false;
				}
			}
		}
		return true;
	}

	private static boolean isOfOneType(Object object, Class<?>[] types) {
		return types.length == 0 || Arrays.stream(types).anyMatch(type -> type.isInstance(object));
	}
}
