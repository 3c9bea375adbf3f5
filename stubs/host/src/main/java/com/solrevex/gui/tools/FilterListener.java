/*
 * Stand-in for the absent host program: told when the text of a filter field changes.
 */
package com.solrevex.gui.tools;

public interface FilterListener {

	void valueChanged(String value);
}
