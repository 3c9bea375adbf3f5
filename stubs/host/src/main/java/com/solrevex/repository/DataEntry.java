/*
 * Stand-in for the absent host program: an entry that holds data (not a folder).
 */
package com.solrevex.repository;

public interface DataEntry extends Entry {

	/** The revision of the content; 1 where the repository keeps no revisions. */
	default int getRevision() {
		return 1;
	}

	long getSize();

	long getDate();
}
