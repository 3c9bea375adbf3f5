/*
 * Stand-in for the absent host program: a stored object of a remote repository.
 */
package com.solrevex.repository.internal.remote;

import com.solrevex.repository.IOObjectEntry;

public interface RemoteIOObjectEntry extends RemoteDataEntry, IOObjectEntry {
}
