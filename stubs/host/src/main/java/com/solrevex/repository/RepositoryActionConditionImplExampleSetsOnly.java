/*
 * Stand-in for the absent host program: a repository tree action applies where every selected entry
 * holds an example set.
 */
package com.solrevex.repository;

import java.util.List;

import com.solrevex.example.ExampleSet;

public class RepositoryActionConditionImplExampleSetsOnly implements RepositoryActionCondition {

	@Override
	public boolean evaluateCondition(List<Entry> entryList) {
		if (entryList == null || entryList.isEmpty()) {
			return false;
		}
		for (Entry entry : entryList) {
			Class<?> objectClass = entry instanceof IOObjectEntry ? ((IOObjectEntry) entry).getObjectClass() : null;
			if (objectClass == null || !ExampleSet.class.isAssignableFrom(objectClass)) {
				return false;
			}
		}
		return true;
	}
}
