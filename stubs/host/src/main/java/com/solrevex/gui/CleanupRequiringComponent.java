/*
 * Stand-in for the absent host program: a component that releases what it holds when it is closed.
 */
package com.solrevex.gui;

public interface CleanupRequiringComponent {

	void cleanUp();
}
