/*
 * Stand-in for the absent host program: a text parameter whose editor suggests values from a
 * provider.
 */
package com.solrevex.parameter;

public class ParameterTypeSuggestion extends ParameterTypeString {

	private final SuggestionProvider<?> provider;

	public ParameterTypeSuggestion(String key, String description, SuggestionProvider<?> provider) {
		super(key, description, false);
		this.provider = provider;
	}

	public SuggestionProvider<?> getSuggestionProvider() {
		return provider;
	}
}
