/*
 * Stand-in for the absent host program: a blob of a remote repository.
 */
package com.solrevex.repository.internal.remote;

import com.solrevex.repository.BlobEntry;

public interface RemoteBlobEntry extends RemoteDataEntry, BlobEntry {
}
