/*
 * Stand-in for the absent host program: a connection of a remote repository.
 */
package com.solrevex.repository.internal.remote;

import com.solrevex.repository.ConnectionEntry;

public interface RemoteConnectionEntry extends RemoteIOObjectEntry, ConnectionEntry {
}
