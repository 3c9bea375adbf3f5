/*
 * Stand-in for the absent host program: the answer of a server call. A connection that sends a body
 * is answered once the body is written and the input stream is asked for; any other is read here,
 * and an error status fails with an IOException. A chunked answer is read as any other.
 */
package com.solrevex.repository.internal.remote;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class ResponseContainer {

	private final HttpURLConnection connection;
	private byte[] body;

	public ResponseContainer(HttpURLConnection connection, boolean chunked) throws IOException {
		this.connection = connection;
		if (!connection.getDoOutput()) {
			read();
		}
	}

	private void read() throws IOException {
		if (connection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
			throw new IOException("Server answered " + connection.getResponseCode() + ": " + connection.getResponseMessage());
		}
		try (InputStream in = connection.getInputStream()) {
			body = in.readAllBytes();
		}
	}

	public int getResponseCode() throws IOException {
		return connection.getResponseCode();
	}

	public String getContentType() {
		return connection.getContentType();
	}

	/** The stream to write the request body to. */
	public OutputStream getOutputStream() throws IOException {
		return connection.getOutputStream();
	}

	/** The body of the answer. */
	public InputStream getInputStream() throws IOException {
		if (body == null) {
			read();
		}
		return new ByteArrayInputStream(body);
	}
}
