/*
 * Stand-in for the JDBC extension, which is not in the code base: a connection to a database
 * through JDBC, opened from a database connection (type "jdbc_connectors:jdbc"; its values
 * jdbc.url, jdbc.username and jdbc.password), that writes example sets to tables and reads the
 * tables' meta data. Any database whose driver is on the class path serves.
 */
package com.solrevex.extension.jdbc.tools.jdbc;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.solrevex.connection.ConnectionInformation;
import com.solrevex.connection.configuration.ConnectionConfiguration;
import com.solrevex.example.Attribute;
import com.solrevex.example.AttributeRole;
import com.solrevex.example.Attributes;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.operator.Operator;
import com.solrevex.tools.Ontology;

public class DatabaseHandler implements AutoCloseable {

	/** The type of the database connections. */
	public static final String CONNECTION_TYPE = "jdbc_connectors:jdbc";
	public static final String KEY_URL = "jdbc.url";
	public static final String KEY_USERNAME = "jdbc.username";
	public static final String KEY_PASSWORD = "jdbc.password";

	/** createTable: the table is made; an existing table of that name is an error. */
	public static final int OVERWRITE_MODE_NONE = 0;
	/** createTable: the rows are appended to the table, which is made if missing. */
	public static final int OVERWRITE_MODE_APPEND = 3;

	private final Connection connection;

	private DatabaseHandler(Connection connection) {
		this.connection = connection;
	}

	/**
	 * A handler connected to the database of the connection, which the caller closes. The stand-in
	 * makes no use of the operator.
	 */
	public static DatabaseHandler getConnectedDatabaseHandler(Operator operator, ConnectionInformation connectionInformation)
			throws SQLException {
		ConnectionConfiguration configuration = connectionInformation.getConfiguration();
		String url = configuration.getValue(KEY_URL);
		if (url == null || url.isEmpty()) {
			throw new SQLException("The connection " + configuration.getName() + " names no database URL");
		}
		return new DatabaseHandler(DriverManager.getConnection(url, configuration.getValue(KEY_USERNAME),
				configuration.getValue(KEY_PASSWORD)));
	}

	public Connection getConnection() {
		return connection;
	}

	public void commit() throws SQLException {
		connection.commit();
	}

	/** A statement for the SQL; with scrollable, its results can be read in any order. */
	public PreparedStatement createPreparedStatement(String sql, boolean scrollable) throws SQLException {
		return scrollable ? connection.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY)
				: connection.prepareStatement(sql);
	}

	/**
	 * Writes the example set to the table, one column per attribute (nominal ones as text of at most
	 * varcharLength characters, integers, reals, dates as time stamps), the id attribute as primary
	 * key. In mode {@link #OVERWRITE_MODE_NONE} the table is made, in mode
	 * {@link #OVERWRITE_MODE_APPEND} the rows are added to it. With batch, the rows are sent together.
	 */
	public void createTable(ExampleSet exampleSet, String tableName, int overwriteMode, boolean batch, int varcharLength)
			throws SQLException {
		List<Attribute> attributes = new ArrayList<>();
		StringBuilder columns = new StringBuilder();
		String primaryKey = null;
		for (Iterator<AttributeRole> roles = exampleSet.getAttributes().allAttributeRoles(); roles.hasNext();) {
			AttributeRole role = roles.next();
			Attribute attribute = role.getAttribute();
			attributes.add(attribute);
			columns.append(columns.length() == 0 ? "" : ", ").append(quote(attribute.getName())).append(' ')
					.append(sqlType(attribute.getValueType(), varcharLength));
			if (role.isSpecial() && Attributes.ID_NAME.equals(role.getSpecialName())) {
				primaryKey = quote(attribute.getName());
			}
		}
		if (overwriteMode != OVERWRITE_MODE_APPEND || !tableExists(tableName)) {
			try (PreparedStatement create = connection.prepareStatement("CREATE TABLE " + quote(tableName) + " (" + columns
					+ (primaryKey == null ? "" : ", PRIMARY KEY (" + primaryKey + ")") + ")")) {
				create.execute();
			}
		}
		if (exampleSet.size() == 0) {
			return;
		}
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		for (Attribute attribute : attributes) {
			names.append(names.length() == 0 ? "" : ", ").append(quote(attribute.getName()));
			marks.append(marks.length() == 0 ? "?" : ", ?");
		}
		try (PreparedStatement insert = connection.prepareStatement("INSERT INTO " + quote(tableName) + " (" + names
				+ ") VALUES (" + marks + ")")) {
			for (Example example : exampleSet) {
				for (int i = 0; i < attributes.size(); i++) {
					setValue(insert, i + 1, attributes.get(i), example.getValue(attributes.get(i)));
				}
				if (batch) {
					insert.addBatch();
				} else {
					insert.execute();
				}
			}
			if (batch) {
				insert.executeBatch();
			}
		}
	}

	private static String sqlType(int valueType, int varcharLength) {
		if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(valueType, Ontology.INTEGER)) {
			return "INTEGER";
		} else if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(valueType, Ontology.NUMERICAL)) {
			return "DOUBLE PRECISION";
		} else if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(valueType, Ontology.DATE_TIME)) {
			return "TIMESTAMP";
		}
		return "VARCHAR(" + varcharLength + ")";
	}

	private static void setValue(PreparedStatement statement, int index, Attribute attribute, double value)
			throws SQLException {
		int valueType = attribute.getValueType();
		if (Double.isNaN(value)) {
			statement.setNull(index, Ontology.ATTRIBUTE_VALUE_TYPE.isA(valueType, Ontology.INTEGER) ? Types.INTEGER
					: Ontology.ATTRIBUTE_VALUE_TYPE.isA(valueType, Ontology.NUMERICAL) ? Types.DOUBLE
							: Ontology.ATTRIBUTE_VALUE_TYPE.isA(valueType, Ontology.DATE_TIME) ? Types.TIMESTAMP : Types.VARCHAR);
		} else if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(valueType, Ontology.INTEGER)) {
			statement.setLong(index, (long) value);
		} else if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(valueType, Ontology.NUMERICAL)) {
			statement.setDouble(index, value);
		} else if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(valueType, Ontology.DATE_TIME)) {
			statement.setTimestamp(index, new Timestamp((long) value));
		} else {
			statement.setString(index, attribute.getMapping().mapIndex((int) value));
		}
	}

	/** The name as the database's quoted identifier, so that names such as "day" may serve. */
	private String quote(String name) throws SQLException {
		String quote = connection.getMetaData().getIdentifierQuoteString().trim();
		return quote + name.replace(quote, quote + quote) + quote;
	}

	private boolean tableExists(String tableName) throws SQLException {
		return getAllTableMetaData().keySet().stream().anyMatch(table -> table.getTableName().equals(tableName));
	}

	/** The tables of the database (system tables aside) with their columns. */
	public Map<TableName, List<ColumnIdentifier>> getAllTableMetaData() throws SQLException {
		Map<TableName, List<ColumnIdentifier>> tables = new LinkedHashMap<>();
		DatabaseMetaData metaData = connection.getMetaData();
		try (ResultSet tableSet = metaData.getTables(null, null, "%", new String[] { "TABLE", "BASE TABLE" })) {
			while (tableSet.next()) {
				tables.put(new TableName(tableSet.getString("TABLE_NAME"), tableSet.getString("TABLE_SCHEM")), new ArrayList<>());
			}
		}
		for (Map.Entry<TableName, List<ColumnIdentifier>> table : tables.entrySet()) {
			try (ResultSet columnSet = metaData.getColumns(null, table.getKey().getSchema(), table.getKey().getTableName(), "%")) {
				while (columnSet.next()) {
					table.getValue().add(new ColumnIdentifier(columnSet.getString("COLUMN_NAME"), columnSet.getInt("DATA_TYPE"),
							columnSet.getString("TYPE_NAME")));
				}
			}
		}
		return tables;
	}

	@Override
	public void close() throws SQLException {
		connection.close();
	}
}
