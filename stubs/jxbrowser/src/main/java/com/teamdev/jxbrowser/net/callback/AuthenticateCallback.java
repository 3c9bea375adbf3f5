/*
 * Plain stand-in for the browser engine library, which is a renderer and is not rebuilt: asked
 * when a server asks the user to authenticate.
 */
package com.teamdev.jxbrowser.net.callback;

import com.teamdev.jxbrowser.callback.Callback;

public interface AuthenticateCallback extends Callback {

	void on(Params params, Action tell);

	interface Params {

		String scheme();
	}

	interface Action {

		void cancel();
	}
}
