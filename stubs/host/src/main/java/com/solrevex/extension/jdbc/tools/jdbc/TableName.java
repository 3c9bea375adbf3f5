/*
 * Stand-in for the JDBC extension, which is not in the code base: the name of a database table
 * with the schema it lies in.
 */
package com.solrevex.extension.jdbc.tools.jdbc;

import java.util.Objects;

public class TableName {

	private final String tableName;
	private final String schema;

	public TableName(String tableName, String schema) {
		this.tableName = tableName;
		this.schema = schema;
	}

	public String getTableName() {
		return tableName;
	}

	/** The schema, or null where the database has none. */
	public String getSchema() {
		return schema;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof TableName && Objects.equals(tableName, ((TableName) other).tableName)
				&& Objects.equals(schema, ((TableName) other).schema);
	}

	@Override
	public int hashCode() {
		return Objects.hash(tableName, schema);
	}

	@Override
	public String toString() {
		return schema == null ? tableName : schema + "." + tableName;
	}
}
