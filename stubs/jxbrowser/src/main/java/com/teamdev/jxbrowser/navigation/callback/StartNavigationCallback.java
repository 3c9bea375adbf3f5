/*
 * Plain stand-in for the browser engine library, which is a renderer and is not rebuilt: asked
 * before each navigation of a browser; it may ignore it.
 */
package com.teamdev.jxbrowser.navigation.callback;

import com.teamdev.jxbrowser.callback.Callback;

public interface StartNavigationCallback extends Callback {

	Response on(Params params);

	interface Params {

		String url();
	}

	final class Response {

		private static final Response START = new Response();
		private static final Response IGNORE = new Response();

		private Response() {}

		public static Response start() {
			return START;
		}

		public static Response ignore() {
			return IGNORE;
		}
	}
}
