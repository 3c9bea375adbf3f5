/*
 * Stand-in for the absent host program: a process of a remote repository.
 */
package com.solrevex.repository.internal.remote;

import com.solrevex.repository.ProcessEntry;

public interface RemoteProcessEntry extends RemoteDataEntry, ProcessEntry {
}
