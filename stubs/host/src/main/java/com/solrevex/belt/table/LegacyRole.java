/*
 * Stand-in for the absent host program: the example-set role name of a column whose role has no
 * ColumnRole of its own (or is kept beside one), such as "horizon + 1".
 */
package com.solrevex.belt.table;

import com.solrevex.belt.util.ColumnMetaData;

public final class LegacyRole implements ColumnMetaData {

	private static final long serialVersionUID = 1L;

	private final String role;

	public LegacyRole(String role) {
		this.role = role;
	}

	public String role() {
		return role;
	}
}
