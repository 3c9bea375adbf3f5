/*
 * Stand-in for the JDBC extension, which is not in the code base: an operator that uses a stored
 * database connection.
 */
package com.solrevex.extension.jdbc.tools.jdbc.connection;

public interface ConnectionProvider {

	ConnectionEntry getConnectionEntry();
}
