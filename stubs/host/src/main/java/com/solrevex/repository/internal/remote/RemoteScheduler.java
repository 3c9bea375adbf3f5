/*
 * Stand-in for the absent host program: the scheduler of a team server (older servers, SOAP).
 */
package com.solrevex.repository.internal.remote;

import java.util.List;

import com.solrevex.repository.RepositoryException;
import com.solrevex.tools.PasswordInputCanceledException;

public interface RemoteScheduler {

	/** The names of the server's execution queues. */
	List<String> getQueueNames() throws RepositoryException, PasswordInputCanceledException;
}
