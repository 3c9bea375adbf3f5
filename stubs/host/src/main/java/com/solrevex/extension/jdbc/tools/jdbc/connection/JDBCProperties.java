/*
 * Stand-in for the JDBC extension, which is not in the code base: the driver settings of a database
 * system, and whether the user defined them (a driver of his own).
 */
package com.solrevex.extension.jdbc.tools.jdbc.connection;

public class JDBCProperties {

	private final String name;
	private final boolean userDefined;

	public JDBCProperties(String name, boolean userDefined) {
		this.name = name;
		this.userDefined = userDefined;
	}

	public String getName() {
		return name;
	}

	public boolean isUserDefined() {
		return userDefined;
	}
}
