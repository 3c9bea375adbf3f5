/*
 * Stand-in for the absent host program: conversions of belt values.
 */
package com.solrevex.belt.table;

import java.time.Instant;

public final class BeltConverter {

	private BeltConverter() {}

	/** Milliseconds since the epoch, with the fraction of a millisecond. */
	public static double toEpochMilli(Instant instant) {
		return instant.getEpochSecond() * 1000.0 + instant.getNano() / 1_000_000.0;
	}
}
