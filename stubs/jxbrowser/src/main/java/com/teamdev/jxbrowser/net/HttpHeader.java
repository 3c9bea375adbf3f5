/*
 * Plain stand-in for the browser engine library, which is a renderer and is not rebuilt: an HTTP
 * header.
 */
package com.teamdev.jxbrowser.net;

public record HttpHeader(String name, String value) {

	public static HttpHeader of(String name, String value) {
		return new HttpHeader(name, value);
	}
}
