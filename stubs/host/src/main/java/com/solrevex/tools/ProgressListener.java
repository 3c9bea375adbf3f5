/*
 * Stand-in for the absent host program: is told how far a piece of work has come.
 */
package com.solrevex.tools;

public interface ProgressListener {

	void setTotal(int total);

	void setCompleted(int completed);

	void complete();
}
