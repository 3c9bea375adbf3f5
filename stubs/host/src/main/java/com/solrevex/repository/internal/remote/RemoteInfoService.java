/*
 * Stand-in for the absent host program: the information service of a team server.
 */
package com.solrevex.repository.internal.remote;

public interface RemoteInfoService {

	/** The server's version, e.g. "9.10.0". */
	String getVersionNumber();
}
