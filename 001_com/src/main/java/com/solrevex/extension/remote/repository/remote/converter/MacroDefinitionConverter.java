/*
 * Converts macro key/value pairs between the internal and external models, singly or as lists. The
 * list overloads create a new ArrayList and convert each element with the single-object overload,
 * keeping input order, so an empty list gives an empty list. ProcessContextWrapperConverter uses
 * the list overloads for a process context's macros. The private constructor throws so the class
 * stays static-only.
 */
package com.solrevex.extension.remote.repository.remote.converter;

import com.solrevex.repository.internal.remote.model.MacroDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts {@link MacroDefinition} between internal and external model.
 *
 */
public final class MacroDefinitionConverter {

	private MacroDefinitionConverter() {
		throw new UnsupportedOperationException("Instantiation not supported");
	}

	/**
	 * Only key and value are carried. Nothing checks for a null or duplicate key.
	 */
	public static MacroDefinition toInternal(com.ralvonor.repository.wsimport.MacroDefinition externalMacroDefinition) {
		MacroDefinition internalMacroDefinition = new MacroDefinition();
		internalMacroDefinition.setKey(externalMacroDefinition.getKey());
		internalMacroDefinition.setValue(externalMacroDefinition.getValue());
		return internalMacroDefinition;
	}

	public static com.ralvonor.repository.wsimport.MacroDefinition toExternal(MacroDefinition internalMacroDefinition) {
		com.ralvonor.repository.wsimport.MacroDefinition externalMacroDefinition = new com.ralvonor.repository.wsimport.MacroDefinition();
		externalMacroDefinition.setKey(internalMacroDefinition.getKey());
		externalMacroDefinition.setValue(internalMacroDefinition.getValue());
		return externalMacroDefinition;
	}

	public static List<MacroDefinition> toInternal(List<com.ralvonor.repository.wsimport.MacroDefinition> externalMacroList) {
		List<MacroDefinition> internalMacroList = new ArrayList<>();
		externalMacroList.forEach((macro) -> {
			internalMacroList.add(toInternal(macro));
		});
		return internalMacroList;
	}

	/**
	 * A null list throws NullPointerException. ProcessContextWrapperConverter checks for null
	 * before it calls this.
	 */
	public static List<com.ralvonor.repository.wsimport.MacroDefinition> toExternal(List<MacroDefinition> internalMacroList) {
		List<com.ralvonor.repository.wsimport.MacroDefinition> externalMacroList = new ArrayList<>();
		internalMacroList.forEach((macro) -> {
			externalMacroList.add(toExternal(macro));
		});
		return externalMacroList;
	}
}
