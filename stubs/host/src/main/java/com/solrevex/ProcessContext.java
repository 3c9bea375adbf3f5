/*
 * Stand-in for the absent host program: what a process run is given: macros and the repository
 * locations of its inputs and outputs.
 */
package com.solrevex;

import java.util.ArrayList;
import java.util.List;

import com.solrevex.tools.container.Pair;

public class ProcessContext {

	private List<Pair<String, String>> macros = new ArrayList<>();
	private List<String> inputRepositoryLocations = new ArrayList<>();
	private List<String> outputRepositoryLocations = new ArrayList<>();

	public List<Pair<String, String>> getMacros() {
		return macros;
	}

	public void setMacros(List<Pair<String, String>> macros) {
		this.macros = macros;
	}

	public void addMacro(Pair<String, String> macro) {
		macros.add(macro);
	}

	public List<String> getInputRepositoryLocations() {
		return inputRepositoryLocations;
	}

	public void setInputRepositoryLocations(List<String> inputRepositoryLocations) {
		this.inputRepositoryLocations = inputRepositoryLocations;
	}

	/** Removes the output location at the index, if there is one. */
	public void removeOutputLocation(int index) {
		if (outputRepositoryLocations != null && index < outputRepositoryLocations.size()) {
			outputRepositoryLocations.remove(index);
		}
	}

	public List<String> getOutputRepositoryLocations() {
		return outputRepositoryLocations;
	}

	public void setOutputRepositoryLocations(List<String> outputRepositoryLocations) {
		this.outputRepositoryLocations = outputRepositoryLocations;
	}

	/** Sets the location of the output of that index, the list growing (with nulls) as needed. */
	public void setOutputRepositoryLocation(int index, String location) {
		List<String> locations = new java.util.ArrayList<>(outputRepositoryLocations == null ? List.of() : outputRepositoryLocations);
		while (locations.size() <= index) {
			locations.add(null);
		}
		locations.set(index, location);
		outputRepositoryLocations = locations;
	}
}
