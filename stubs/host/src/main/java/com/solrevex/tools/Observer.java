/*
 * Stand-in for the absent host program: one who is told of the changes of an observable.
 */
package com.solrevex.tools;

public interface Observer<T> {

	/** Called with the observable that changed and the value it passes on (may be null). */
	void update(Observable<T> observable, T arg);
}
