/*
 * Stand-in for the absent host program: an entry whose file the repository keeps as it is, with its
 * own suffix (in file-based repositories).
 */
package com.solrevex.repository;

public interface BinaryEntry extends DataEntry {

	String TYPE_NAME = "binary";

	@Override
	default String getType() {
		return TYPE_NAME;
	}
}
