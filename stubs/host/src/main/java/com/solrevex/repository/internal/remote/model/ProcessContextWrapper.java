/*
 * Stand-in for the absent host program: the inputs, outputs and macros of a process execution.
 */
package com.solrevex.repository.internal.remote.model;

import java.util.ArrayList;
import java.util.List;

public class ProcessContextWrapper {

	private List<String> inputRepositoryLocations = new ArrayList<>();
	private List<String> outputRepositoryLocations = new ArrayList<>();
	private List<MacroDefinition> macros = new ArrayList<>();

	public List<String> getInputRepositoryLocations() {
		return inputRepositoryLocations;
	}

	public void setInputRepositoryLocations(List<String> inputRepositoryLocations) {
		this.inputRepositoryLocations = inputRepositoryLocations;
	}

	public List<String> getOutputRepositoryLocations() {
		return outputRepositoryLocations;
	}

	public void setOutputRepositoryLocations(List<String> outputRepositoryLocations) {
		this.outputRepositoryLocations = outputRepositoryLocations;
	}

	public List<MacroDefinition> getMacros() {
		return macros;
	}

	public void setMacros(List<MacroDefinition> macros) {
		this.macros = macros;
	}
}
