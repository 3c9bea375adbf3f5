/*
 * Stand-in for the JDBC extension, which is not in the code base: a stored database connection.
 */
package com.solrevex.extension.jdbc.tools.jdbc.connection;

public class ConnectionEntry {

	private final String name;
	private final JDBCProperties properties;
	private final String url;
	private final String user;
	private final char[] password;

	public ConnectionEntry(String name, JDBCProperties properties, String url, String user, char[] password) {
		this.name = name;
		this.properties = properties;
		this.url = url;
		this.user = user;
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public JDBCProperties getProperties() {
		return properties;
	}

	public String getURL() {
		return url;
	}

	public String getUser() {
		return user;
	}

	public char[] getPassword() {
		return password;
	}
}
