/*
 * Plain stand-in for the browser engine library, which is a renderer and is not rebuilt: a
 * download a page starts (never asked here: no script runs).
 */
package com.teamdev.jxbrowser.browser.callback;

import com.teamdev.jxbrowser.callback.Callback;
import com.teamdev.jxbrowser.download.Download;

import java.nio.file.Path;

public interface StartDownloadCallback extends Callback {

	void on(Params params, Action tell);

	interface Params {

		Download download();
	}

	interface Action {

		void download(Path target);

		void cancel();
	}
}
