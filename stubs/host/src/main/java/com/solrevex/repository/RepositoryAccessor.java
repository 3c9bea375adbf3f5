/*
 * Stand-in for the absent host program: the access a process has to the repositories; the stand-in
 * grants every access.
 */
package com.solrevex.repository;

public interface RepositoryAccessor {
}
