/*
 * Stand-in for the JDBC extension, which is not in the code base: a column of a database table
 * with its SQL type (java.sql.Types) and the type's name in the database.
 */
package com.solrevex.extension.jdbc.tools.jdbc;

public class ColumnIdentifier {

	private final String columnName;
	private final int sqlType;
	private final String sqlTypeName;

	public ColumnIdentifier(String columnName, int sqlType, String sqlTypeName) {
		this.columnName = columnName;
		this.sqlType = sqlType;
		this.sqlTypeName = sqlTypeName;
	}

	public String getColumnName() {
		return columnName;
	}

	public int getSqlType() {
		return sqlType;
	}

	public String getSqlTypeName() {
		return sqlTypeName;
	}

	@Override
	public String toString() {
		return columnName + " (" + sqlTypeName + ")";
	}
}
