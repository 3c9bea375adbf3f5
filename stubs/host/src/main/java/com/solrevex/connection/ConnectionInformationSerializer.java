/*
 * Stand-in for the absent host program: writes connections and reads them back. A connection is
 * kept with Java serialization; its configuration alone (name, type, values) as JSON.
 */
package com.solrevex.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solrevex.connection.configuration.ConnectionConfiguration;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;

public enum ConnectionInformationSerializer {

	INSTANCE;

	private static final ObjectMapper MAPPER = new ObjectMapper();

	/** Writes the connection; the stream stays open. The encryption context is not used by the stand-in. */
	public void serialize(ConnectionInformation connection, OutputStream out, String encryptionContext) throws IOException {
		ObjectOutputStream objectOut = new ObjectOutputStream(out);
		objectOut.writeObject(connection);
		objectOut.flush();
	}

	/** Reads a connection stored at the location; it is told the repository it is stored in. */
	public ConnectionInformation loadConnection(InputStream in, RepositoryLocation location, String encryptionContext)
			throws IOException {
		try {
			ConnectionInformation connection = (ConnectionInformation) new ObjectInputStream(in).readObject();
			if (location != null) {
				connection.setRepository(location.getRepository());
			}
			return connection;
		} catch (ClassNotFoundException | ClassCastException | RepositoryException e) {
			throw new IOException("Cannot read connection: " + e.getMessage(), e);
		}
	}

	/** Writes the configuration's name, type and values as JSON. */
	public void writeJson(OutputStream out, ConnectionConfiguration configuration, String encryptionContext) throws IOException {
		ObjectNode json = MAPPER.createObjectNode();
		json.put("name", configuration.getName());
		json.put("type", configuration.getType());
		ObjectNode values = json.putObject("values");
		configuration.getValues().forEach(values::put);
		MAPPER.writeValue(new java.io.FilterOutputStream(out) {

			@Override
			public void close() throws IOException {
				flush();
			}
		}, json);
	}

	/** Reads a configuration that writeJson wrote. */
	public ConnectionConfiguration loadConfiguration(InputStream in, String encryptionContext) throws IOException {
		JsonNode json = MAPPER.readTree(in);
		ConnectionConfiguration configuration = new ConnectionConfiguration(json.path("name").asText(null), json.path("type").asText(null));
		for (Iterator<Map.Entry<String, JsonNode>> values = json.path("values").fields(); values.hasNext();) {
			Map.Entry<String, JsonNode> value = values.next();
			configuration.setValue(value.getKey(), value.getValue().asText());
		}
		return configuration;
	}
}
