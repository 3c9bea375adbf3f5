/*
 * Plain stand-in for the browser engine library, which is a renderer and is not rebuilt: the
 * answer to an intercepted request: its status, headers and the bytes written, handed on once it
 * is completed.
 */
package com.teamdev.jxbrowser.net;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public final class UrlRequestJob {

	private final Options options;
	private final ByteArrayOutputStream body = new ByteArrayOutputStream();
	private final CountDownLatch completed = new CountDownLatch(1);

	UrlRequestJob(Options options) {
		this.options = options;
	}

	public void write(byte[] data) {
		synchronized (body) {
			body.writeBytes(data);
		}
	}

	public void complete() {
		completed.countDown();
	}

	/** Waits until the job is completed and gives the bytes written. */
	byte[] awaitBody() throws InterruptedException {
		completed.await();
		synchronized (body) {
			return body.toByteArray();
		}
	}

	int status() {
		return options.status.value();
	}

	/** The value of the first header of that name, or null. */
	String header(String name) {
		return options.headers.stream().filter(h -> h.name().equalsIgnoreCase(name)).map(HttpHeader::value).findFirst().orElse(null);
	}

	public static final class Options {

		private final HttpStatus status;
		private final List<HttpHeader> headers;

		private Options(Builder builder) {
			status = builder.status;
			headers = List.copyOf(builder.headers);
		}

		/** Options of the answer to that request; the stand-in hands the job back with the request, so it keeps no id. */
		public static Builder newBuilder(UrlRequest.Id requestId, HttpStatus status) {
			return new Builder(status);
		}

		public static final class Builder {

			private final HttpStatus status;
			private final List<HttpHeader> headers = new ArrayList<>();

			private Builder(HttpStatus status) {
				this.status = status;
			}

			public Builder addHttpHeader(HttpHeader header) {
				headers.add(header);
				return this;
			}

			public Options build() {
				return new Options(this);
			}
		}
	}
}
