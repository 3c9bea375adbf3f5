/*
 * Stand-in for the absent host program: a file of a file-based repository, read through streams of
 * type I.
 */
package com.solrevex.versioning.repository;

public interface GeneralFile<I> {

	/** The file's name with its suffix. */
	String getFileName();
}
