/*
 * Converts a process context, made of input locations, output locations and macros, between the
 * internal and external models. Both directions accept null and return null. Each list is
 * converted only when the source list is non-null, so an absent list stays at whatever value the
 * new target object starts with. Location lists are copied into new ArrayLists and macros go
 * through MacroDefinitionConverter, so the source's own list objects are never handed to the
 * target.
 */
package com.solrevex.extension.remote.repository.remote.converter;

import com.solrevex.repository.internal.remote.model.ProcessContextWrapper;

import java.util.ArrayList;

/**
 * Converts {@link ProcessContextWrapper} between internal and external model.
 *
 */
public final class ProcessContextWrapperConverter {

	private ProcessContextWrapperConverter() {
		throw new UnsupportedOperationException("Instantiation not supported");
	}

	public static ProcessContextWrapper toInternal(com.ralvonor.repository.wsimport.ProcessContextWrapper externalProcessContextWrapper) {
		if (externalProcessContextWrapper == null) {
			return null;
		}

		// When a source list is null its setter is skipped, which leaves the internal object's
		// default for that field.
		ProcessContextWrapper internalProcessContexWrapper = new ProcessContextWrapper();
		if (externalProcessContextWrapper.getInputRepositoryLocations() != null) {
			internalProcessContexWrapper.setInputRepositoryLocations(new ArrayList<>(externalProcessContextWrapper.getInputRepositoryLocations()));
		}
		if (externalProcessContextWrapper.getOutputRepositoryLocations() != null) {
			internalProcessContexWrapper.setOutputRepositoryLocations(new ArrayList<>(externalProcessContextWrapper.getOutputRepositoryLocations()));
		}
		if (externalProcessContextWrapper.getMacros() != null) {
			internalProcessContexWrapper.setMacros(MacroDefinitionConverter.toInternal(externalProcessContextWrapper.getMacros()));
		}
		return internalProcessContexWrapper;
	}

	public static com.ralvonor.repository.wsimport.ProcessContextWrapper toExternal(ProcessContextWrapper internalProcessContextWrapper) {
		if (internalProcessContextWrapper == null) {
			return null;
		}

		com.ralvonor.repository.wsimport.ProcessContextWrapper externalProcessContextWrapper = new com.ralvonor.repository.wsimport.ProcessContextWrapper();
		if (internalProcessContextWrapper.getInputRepositoryLocations() != null) {
			// The external lists are filled by appending to the list the getter returns, not
			// through a setter.
			externalProcessContextWrapper.getInputRepositoryLocations().addAll(new ArrayList<>(internalProcessContextWrapper.getInputRepositoryLocations()));
		}
		if (internalProcessContextWrapper.getOutputRepositoryLocations() != null) {
			externalProcessContextWrapper.getOutputRepositoryLocations().addAll(new ArrayList<>(internalProcessContextWrapper.getOutputRepositoryLocations()));
		}
		if (internalProcessContextWrapper.getMacros() != null) {
			externalProcessContextWrapper.getMacros().addAll(MacroDefinitionConverter.toExternal(internalProcessContextWrapper.getMacros()));
		}
		return externalProcessContextWrapper;

	}
}
