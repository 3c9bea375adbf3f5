/*
 * Plain stand-in for the browser engine library, which is a renderer and is not rebuilt: a key
 * pressed in a browser (never asked here: the view takes no input).
 */
package com.teamdev.jxbrowser.browser.callback.input;

import com.teamdev.jxbrowser.callback.Callback;
import com.teamdev.jxbrowser.ui.event.KeyPressed;

public interface PressKeyCallback extends Callback {

	Response on(Params params);

	interface Params {

		KeyPressed event();
	}

	final class Response {

		private static final Response PROCEED = new Response();

		private Response() {}

		public static Response proceed() {
			return PROCEED;
		}
	}
}
