/*
 * Stand-in for the absent host program: something whose changes observers can follow.
 */
package com.solrevex.tools;

public interface Observable<T> {

	/** Adds the observer; if onEDT, it is told of changes on the Swing event thread. */
	void addObserver(Observer<T> observer, boolean onEDT);

	void removeObserver(Observer<T> observer);
}
