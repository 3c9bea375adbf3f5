/*
 * Plain stand-in for the browser engine library, which is a renderer and is not rebuilt: a
 * server's request for a client certificate (never asked here).
 */
package com.teamdev.jxbrowser.browser.callback;

import com.teamdev.jxbrowser.callback.Callback;

public interface SelectClientCertificateCallback extends Callback {

	void on(Params params, Action tell);

	interface Params {}

	interface Action {

		void cancel();
	}
}
