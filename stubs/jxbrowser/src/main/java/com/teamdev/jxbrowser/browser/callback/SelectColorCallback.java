/*
 * Plain stand-in for the browser engine library, which is a renderer and is not rebuilt: a page's
 * colour chooser (never asked here: no script runs).
 */
package com.teamdev.jxbrowser.browser.callback;

import com.teamdev.jxbrowser.callback.Callback;

public interface SelectColorCallback extends Callback {

	void on(Params params, Action tell);

	interface Params {}

	interface Action {

		void cancel();
	}
}
