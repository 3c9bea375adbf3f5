/*
 * Stand-in for the absent host program: told when the main window's process is opened or stored.
 */
package com.solrevex;

public interface ProcessStorageListener {

	void opened(Process process);

	void stored(Process process);
}
