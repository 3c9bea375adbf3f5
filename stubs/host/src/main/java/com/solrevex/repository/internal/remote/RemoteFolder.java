/*
 * Stand-in for the absent host program: a folder of a remote repository.
 */
package com.solrevex.repository.internal.remote;

import com.solrevex.repository.Folder;

public interface RemoteFolder extends RemoteEntry, Folder {
}
