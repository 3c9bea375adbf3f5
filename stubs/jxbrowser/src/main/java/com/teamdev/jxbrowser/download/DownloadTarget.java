/*
 * Plain stand-in for the browser engine library, which is a renderer and is not rebuilt: where a
 * download would go.
 */
package com.teamdev.jxbrowser.download;

public interface DownloadTarget {

	String suggestedFileName();
}
