/*
 * Stand-in for the absent host program: how the managed units account is signed in to.
 */
package com.solrevex.altair.license;

public enum AltairOneLoginMethod {
	LOGIN, TOKEN, USE_EXISTING, CLEAR_TOKEN
}
