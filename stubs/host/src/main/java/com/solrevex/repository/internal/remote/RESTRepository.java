/*
 * Stand-in for the absent host program: a read-only repository read over a server's REST services.
 */
package com.solrevex.repository.internal.remote;

import com.solrevex.repository.ConnectionRepository;

public interface RESTRepository extends ConnectionRepository {
}
