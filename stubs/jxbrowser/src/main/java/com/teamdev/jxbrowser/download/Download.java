/*
 * Plain stand-in for the browser engine library, which is a renderer and is not rebuilt: a
 * download (none starts here).
 */
package com.teamdev.jxbrowser.download;

public interface Download {

	DownloadTarget target();
}
