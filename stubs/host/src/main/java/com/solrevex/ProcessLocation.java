/*
 * Stand-in for the absent host program: where a process is stored (the stand-in stores none).
 */
package com.solrevex;

public interface ProcessLocation {}
