/*
 * Stand-in for the absent host program: an entry of a remote repository.
 */
package com.solrevex.repository.internal.remote;

import com.solrevex.repository.Entry;

public interface RemoteEntry extends Entry {

	/** The path of the entry on the server, e.g. "/home/data". */
	String getPath();
}
