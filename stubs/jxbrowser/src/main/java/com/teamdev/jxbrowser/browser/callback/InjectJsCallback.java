/*
 * Plain stand-in for the browser engine library, which is a renderer and is not rebuilt: asked
 * with each frame as its new document loads, before the load is told finished.
 */
package com.teamdev.jxbrowser.browser.callback;

import com.teamdev.jxbrowser.callback.Callback;
import com.teamdev.jxbrowser.frame.Frame;

public interface InjectJsCallback extends Callback {

	Response on(Params params);

	interface Params {

		Frame frame();
	}

	final class Response {

		private static final Response PROCEED = new Response();

		private Response() {}

		public static Response proceed() {
			return PROCEED;
		}
	}
}
