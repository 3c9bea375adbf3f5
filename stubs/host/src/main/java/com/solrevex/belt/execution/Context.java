/*
 * Stand-in for the absent host program: the execution context that belt operations take. The
 * stand-in computes in the calling thread, so the context is only handed through.
 */
package com.solrevex.belt.execution;

public interface Context {
}
