/*
 * Stand-in for the absent host program: a read-only repository read over a server's REST services.
 */
package com.solrevex.repository.internal.remote;

import com.solrevex.repository.Repository;

public interface RESTRepository extends Repository {

	/** Whether the repository's content has been loaded from the server. */
	boolean isConnected();
}
