/*
 * Plain stand-in for the browser engine library, which is a renderer and is not rebuilt: the HTTP
 * statuses the project answers with.
 */
package com.teamdev.jxbrowser.net;

public enum HttpStatus {
	OK(200), FORBIDDEN(403);

	private final int value;

	HttpStatus(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
