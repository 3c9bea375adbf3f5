/*
 * Stand-in for the absent host program: gives the values that a parameter's editor suggests.
 */
package com.solrevex.parameter;

import com.solrevex.gui.tools.ResourceAction;
import com.solrevex.operator.Operator;
import com.solrevex.tools.ProgressListener;

import java.util.List;

public interface SuggestionProvider<T> {

	List<T> getSuggestions(Operator operator, ProgressListener progressListener);

	/** An action offered beside the suggestions, or null. */
	ResourceAction getAction();
}
