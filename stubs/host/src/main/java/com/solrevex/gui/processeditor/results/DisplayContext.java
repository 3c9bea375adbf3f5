/*
 * Stand-in for the absent host program: the belt context for work done for a display.
 */
package com.solrevex.gui.processeditor.results;

import com.solrevex.belt.execution.Context;

public class DisplayContext implements Context {
}
