/*
 * Plain stand-in for the browser engine library, which is a renderer and is not rebuilt: asked
 * with each request before it is sent.
 */
package com.teamdev.jxbrowser.net.callback;

import com.teamdev.jxbrowser.callback.Callback;
import com.teamdev.jxbrowser.net.UrlRequest;

public interface BeforeUrlRequestCallback extends Callback {

	Response on(Params params);

	interface Params {

		UrlRequest urlRequest();
	}

	final class Response {

		private static final Response PROCEED = new Response();

		private Response() {}

		public static Response proceed() {
			return PROCEED;
		}
	}
}
