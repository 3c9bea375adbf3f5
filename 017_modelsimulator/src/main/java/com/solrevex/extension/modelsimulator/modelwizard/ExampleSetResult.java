/*
 * Carries a loaded example set and its name from DefineTaskStep's background loader to its done
 * handler, together with the step that loaded it.
 */
package com.solrevex.extension.modelsimulator.modelwizard;

import com.solrevex.example.ExampleSet;

/**
 * ExampleSetResult combines exampleSet and name
 *
 */
class ExampleSetResult {
	ExampleSet exampleSet;
	String name;
	final DefineTaskStep defineTaskStep;

	ExampleSetResult(DefineTaskStep defineTaskStep, ExampleSet exampleSet, String name) {
		this.defineTaskStep = defineTaskStep;
		this.exampleSet = exampleSet;
		this.name = name;
	}

}
