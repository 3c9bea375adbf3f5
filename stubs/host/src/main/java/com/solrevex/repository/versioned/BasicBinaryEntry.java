/*
 * Stand-in for the absent host program: any other file of a file-based repository, named with its
 * suffix.
 */
package com.solrevex.repository.versioned;

import java.nio.file.Path;

import com.solrevex.repository.BinaryEntry;

public class BasicBinaryEntry extends BasicDataEntry implements BinaryEntry {

	public BasicBinaryEntry(BasicFolder folder, Path file) {
		super(folder, file);
	}
}
