/*
 * Stand-in for the absent host program: what a repository location is expected to point at.
 */
package com.solrevex.repository;

public enum RepositoryLocationType {
	FOLDER, DATA_ENTRY, UNKNOWN
}
