/*
 * Stand-in for the absent host program: a data entry of a remote repository.
 */
package com.solrevex.repository.internal.remote;

import com.solrevex.repository.DataEntry;

public interface RemoteDataEntry extends RemoteEntry, DataEntry {

	/** Sets the date of the last change, as the server told it. */
	void setDate(long date);
}
