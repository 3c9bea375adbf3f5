/*
 * Plain stand-in for the browser engine library, which is a renderer and is not rebuilt: a request
 * of a URL.
 */
package com.teamdev.jxbrowser.net;

public record UrlRequest(Id id, String url, String method) {

	public record Id(long value) {
	}
}
