/*
 * Stand-in for the absent host program: tells example sets that only view a belt table apart from
 * ones of their own rows. The stand-in converts tables into example sets of their own rows.
 */
package com.solrevex.adaption.belt;

import com.solrevex.example.ExampleSet;

public final class TableViewingTools {

	private TableViewingTools() {}

	public static boolean isViewWrapper(ExampleSet exampleSet) {
		return false;
	}
}
